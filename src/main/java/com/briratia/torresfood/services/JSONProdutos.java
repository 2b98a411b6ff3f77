package com.briratia.torresfood.services;

import android.content.Context;

import com.briratia.torresfood.global.CategoriaAtual;
import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.model.Adicional;
import com.briratia.torresfood.model.Ingrediente;
import com.briratia.torresfood.model.IngredienteItem;
import com.briratia.torresfood.model.Opcional;
import com.briratia.torresfood.model.OpcionalItem;
import com.briratia.torresfood.model.Produto;
import com.briratia.torresfood.model.Sabor;
import com.briratia.torresfood.util.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the products of the current category, each with its optionals, flavours, ingredients and
 * add-ons, from the server's JSON.
 */
public class JSONProdutos {

	Context context;
	
	/**
	 * The URL ends with "id_categoria=" so the category id can be appended on each call, e.g. id 4
	 * gives "...produtos.php?id_categoria=4". The prefix is fixed when the class is loaded.
	 */
	private static final String PRODUTOS_URL = Config.getServer() + "/produtos.php?id_categoria=";
	
	private JSONArray arrayProdutos = null;
	
	private JSONArray arrayOpcionais = null;
	private JSONArray arrayOpcionaisItens = null;
	
	private JSONArray arraySabores = null;
	
	private JSONArray arrayIngredientes = null;
	private JSONArray arrayIngredientesItens = null;
	
	private JSONArray arrayAdicionais = null;
	
	private ArrayList<Produto> listaProdutos;
	
	private ArrayList<Opcional> listaOpcionais;
	private ArrayList<OpcionalItem> listaOpcionaisItens;
	
	private ArrayList<Sabor> listaSabores;
	
	private ArrayList<Ingrediente> listaIngredientes;
	private ArrayList<IngredienteItem> listaIngredientesItens;
	
	private ArrayList<Adicional> listaAdicionais;
	
	/** Construtor */	
	public JSONProdutos(Context context) {
		this.context = context;
	}
	
	/** Getters and Setters */
	
	public ArrayList<Produto> getListaProdutos() {
		return listaProdutos;
	}
	
	/**
	 * Returns true when the whole response was parsed; returns false on the first JSONException,
	 * keeping only the products parsed before it.
	 */
	public boolean atualizar() {
		
		listaProdutos = new ArrayList<Produto>();		
		
		// Instanciando o analisador JSON
		JSONParser jParser = new JSONParser();							
		
		// Realizando a requisição JSON da categoria atual
		JSONObject json = jParser.getJSONFromUrl(PRODUTOS_URL + CategoriaAtual.getId());
		
		// The product fields are required, while the four nested sections are optional and checked
		// with isNull first, so a product without them still loads.
		try {				    										
			// Obtendo do JSONObject o Array de produtos
			arrayProdutos = json.getJSONArray("produtos");
			
			// Looping através de todos elementos
			for(int i = 0; i < arrayProdutos.length(); i++) {
				
				// Inicialização das listas
				listaOpcionais = new ArrayList<Opcional>();
				// The lists are recreated for each product so that every Produto holds its own
				// lists; reusing one list would make all products share the same entries.
				listaSabores = new ArrayList<Sabor>();
				listaIngredientes = new ArrayList<Ingrediente>();
				listaAdicionais = new ArrayList<Adicional>();
				
				// Objeto Produto
				JSONObject produtoJson = arrayProdutos.getJSONObject(i);
				
				// Armazenando objeto como variável
				int id_produto = produtoJson.getInt("id_produto");
				int categoria_id = produtoJson.getInt("categoria_id");
				String codigo = produtoJson.getString("codigo");
				String nome = produtoJson.getString("nome");
				String descricao = produtoJson.getString("descricao");
				String valor = produtoJson.getString("valor");
				String imagem = produtoJson.getString("imagem");
				
				// The server sends these flags as integers, not JSON booleans.
				int destaque = produtoJson.getInt("destaque");
				int delivery = produtoJson.getInt("delivery");
				
				// Stored as received and not compared with the number of entries in "sabores".
				int qtd_sabores = produtoJson.getInt("qtd_sabores");
				
				// Instanciando variável objeto Produto
				Produto objProduto = new Produto();
				
				// Armazenando dados em variável objeto Produto
				objProduto.setId_produto(id_produto);
				objProduto.setCategoria_id(categoria_id);
				objProduto.setCodigo(codigo);
				objProduto.setNome(nome);
				objProduto.setDescricao(descricao);
				objProduto.setValor(valor);
				objProduto.setImagem(imagem);
				
				// Convertendo valor em tipo booleano de acordo com tabela
				if(destaque == 0) {
					objProduto.setDestaque(false);
				} else {
					objProduto.setDestaque(true);
				}
				
				// Convertendo valor em tipo booleano de acordo com tabela
				if(delivery == 0) {
					objProduto.setDelivery(false);
				} else {
					objProduto.setDelivery(true);
				}
				
				objProduto.setQtd_sabores(qtd_sabores);
				
				// isNull is true both for a missing key and for an explicit JSON null, so either
				// case leaves the product with an empty list of optionals.
				if(!produtoJson.isNull("opcionais")) {
					// Obtendo do JSONObject o Array de opcionais
					arrayOpcionais = produtoJson.getJSONArray("opcionais");
					
					// Looping através de todos elementos
					for(int k = 0; k < arrayOpcionais.length(); k++) {
					
						// Inicialização das listas
						listaOpcionaisItens = new ArrayList<OpcionalItem>();
						
						// Objeto Opcional
						JSONObject opcionalJson = arrayOpcionais.getJSONObject(k);
						
						// Armazenando objeto como variável
						int id_opcional = opcionalJson.getInt("id_opcional");
						int produto_id = opcionalJson.getInt("produto_id");
						String nomeOpcional = opcionalJson.getString("nome");
						
						// Criando variável objeto do tipo Opcional temporário
						Opcional objTmpOpcional = new Opcional();
						
						// Armazenando dados em variável objeto Opcional
						objTmpOpcional.setId_opcional(id_opcional);
						objTmpOpcional.setProduto_id(produto_id);
						objTmpOpcional.setNome(nomeOpcional);
					
						// Without "opcionais_itens" the optional still gets the empty item list
						// created at the start of this iteration, never one left over from the
						// previous optional.
						if(!opcionalJson.isNull("opcionais_itens")) {
							// Obtendo do JSONObject o Array de opcionais itens
							arrayOpcionaisItens = opcionalJson.getJSONArray("opcionais_itens");
							
							// Looping através de todos elementos
							for(int j = 0; j < arrayOpcionaisItens.length(); j++) {
							
								// Objeto Opcional Item
								JSONObject opcionalItemJson = arrayOpcionaisItens.getJSONObject(j);
								
								// Armazenando objeto como variável
								int id_item_opcional = opcionalItemJson.getInt("id_item_opcional");
								int produto_opcional_id = opcionalItemJson.getInt("produto_opcional_id");
								String nomeOpcionalItem = opcionalItemJson.getString("nome");
								String valorOpcionalItem = opcionalItemJson.getString("valor");
								
								// Criando variável objeto do tipo OpcionalItem temporário
								OpcionalItem objTmpOpcionalItem = new OpcionalItem();
							
								// Armazenando dados em variável objeto OpcionalItem
								objTmpOpcionalItem.setId_item_opcional(id_item_opcional);
								objTmpOpcionalItem.setProduto_opcional_id(produto_opcional_id);
								objTmpOpcionalItem.setNome(nomeOpcionalItem);
								objTmpOpcionalItem.setValor(valorOpcionalItem);
							
								// Adicionando o objeto objTmpOpcionalItem na ArrayList
								listaOpcionaisItens.add(objTmpOpcionalItem);
							
							}
							
						}

						// Adicionando a lista de itens como objeto da lista principal
						objTmpOpcional.setListaOpcionaisItens(listaOpcionaisItens);
						
						// Adicionando o objeto objTmpOpcional na ArrayList
						listaOpcionais.add(objTmpOpcional);
							
					}
					
				}
				
				// An absent or null "sabores" leaves the empty list created for this product.
				if(!produtoJson.isNull("sabores")) {				
					// Obtendo do JSONObject o Array de sabores
					arraySabores = produtoJson.getJSONArray("sabores");
					
					// Looping através de todos elementos
					for(int l = 0; l < arraySabores.length(); l++) {
						
						// Objeto Sabor
						JSONObject saborJson = arraySabores.getJSONObject(l);
						
						// Armazenando objeto como variável
						int id_sabor = saborJson.getInt("id_sabor");
						int produto_id = saborJson.getInt("produto_id");
						String nomeSabor = saborJson.getString("nome");
						String valorSabor = saborJson.getString("valor");
						
						// Criando variável objeto do tipo Sabor temporário
						Sabor objTmpSabor = new Sabor();
						
						// Armazenando dados em variável objeto Sabor temporário
						objTmpSabor.setId_sabor(id_sabor);
						objTmpSabor.setProduto_id(produto_id);
						objTmpSabor.setNome(nomeSabor);
						objTmpSabor.setValor(valorSabor);
						
						// Adicionado objeto temporário na ArrayList de sabores
						listaSabores.add(objTmpSabor);
						
					}
				}
				
				// Each ingredient gets its own item list, created at the start of its iteration,
				// for the same reason as the optionals above.
				if(!produtoJson.isNull("ingredientes")) {
					// Obtendo do JSONObject o Array de ingredientes
					arrayIngredientes = produtoJson.getJSONArray("ingredientes");
					
					// Looping através de todos elementos
					for(int m = 0; m < arrayIngredientes.length(); m++) {
						
						// Inicialização das listas
						listaIngredientesItens = new ArrayList<IngredienteItem>();
						
						// Objeto Ingrediente
						JSONObject ingredienteJson = arrayIngredientes.getJSONObject(m);
						
						// Armazenando objeto como variável
						int id_ingrediente = ingredienteJson.getInt("id_ingrediente");
						int produto_id = ingredienteJson.getInt("produto_id");
						String nomeIngrediente = ingredienteJson.getString("nome");
						int qtd_itens = ingredienteJson.getInt("qtd_itens");
						
						// Criando variável objeto do tipo Ingrediente temporário
						Ingrediente objTmpIngrediente = new Ingrediente();
						
						// Armazenando dados em variável objeto Ingrediente
						objTmpIngrediente.setId_ingrediente(id_ingrediente);
						objTmpIngrediente.setProduto_id(produto_id);
						objTmpIngrediente.setNome(nomeIngrediente);
						objTmpIngrediente.setQtd_itens(qtd_itens);
						
						if(!ingredienteJson.isNull("ingredientes_itens")) {
							// Obtendo do JSONObject o Array de ingredientes itens
							arrayIngredientesItens = ingredienteJson.getJSONArray("ingredientes_itens");
							
							// Looping através de todos elementos
							for(int n = 0; n < arrayIngredientesItens.length(); n++) {
							
								// Objeto Ingrediente Item
								JSONObject ingredienteItemJson = arrayIngredientesItens.getJSONObject(n);
								
								// Armazenando objeto como variável
								int id_item_ingrediente = ingredienteItemJson.getInt("id_item_ingrediente");
								int produto_ingrediente_id = ingredienteItemJson.getInt("produto_ingrediente_id");
								String nomeIngredienteItem = ingredienteItemJson.getString("nome");
								
								// Criando variável objeto do tipo IngredienteItem temporário
								IngredienteItem objTmpIngredienteItem = new IngredienteItem();
							
								// Armazenando dados em variável objeto IngredienteItem
								objTmpIngredienteItem.setId_item_ingrediente(id_item_ingrediente);
								objTmpIngredienteItem.setProduto_opcional_id(produto_ingrediente_id);
								objTmpIngredienteItem.setNome(nomeIngredienteItem);
							
								// Adicionando o objeto objTmpIngredienteItem na ArrayList de itens
								listaIngredientesItens.add(objTmpIngredienteItem);
							
							}
							
						}
						
						// Adicionando a lista de itens como objeto de ingrediente
						objTmpIngrediente.setListaIngredientesItens(listaIngredientesItens);
						
						// Adicionando o objeto objTmpIngrediente na ArrayList principal de ingredientes
						listaIngredientes.add(objTmpIngrediente);
					
					}
				}
				
				// An absent or null "adicionais" leaves an empty list rather than failing the
				// product.
				if(!produtoJson.isNull("adicionais")) {
					// Obtendo do JSONObject o Array de adicionais
					arrayAdicionais = produtoJson.getJSONArray("adicionais");
					
					// Looping através de todos elementos
					for(int o = 0; o < arrayAdicionais.length(); o++) {
						
						// Objeto Adicional
						JSONObject adicionalJson = arrayAdicionais.getJSONObject(o);
						
						// Armazenando objeto como variável
						int id_adicional = adicionalJson.getInt("id_adicional");
						int produto_id = adicionalJson.getInt("produto_id");
						String nomeAdicional = adicionalJson.getString("nome");
						String valorAdicional = adicionalJson.getString("valor");
						
						// Criando variável objeto do tipo Adicional temporário
						Adicional objTmpAdicional = new Adicional();
						
						// Armazenando dados em variável objeto Adicional
						objTmpAdicional.setId_adicional(id_adicional);
						objTmpAdicional.setProduto_id(produto_id);
						objTmpAdicional.setNome(nomeAdicional);
						objTmpAdicional.setValor(valorAdicional);
						
						// Adicionando o objeto objTmpAdicional na ArrayList de adicionais principal
						listaAdicionais.add(objTmpAdicional);
					
					}
				}
				
				// The product always receives all four lists, empty when the server sent nothing,
				// so callers can read them without null checks.
				objProduto.setListaOpcionais(listaOpcionais);
				objProduto.setListaSabores(listaSabores);
				objProduto.setListaIngredientes(listaIngredientes);
				objProduto.setListaAdicionais(listaAdicionais);
				
				listaProdutos.add(objProduto);
				
			}
			
			// An empty "produtos" array also returns true with an empty list.
			return true;
			
		} catch(JSONException e) {
			e.printStackTrace();
			return false;
		}	
	}

}
