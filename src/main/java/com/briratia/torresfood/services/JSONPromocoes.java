package com.briratia.torresfood.services;

import android.content.Context;

import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.model.Promocao;
import com.briratia.torresfood.util.JSONParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the promotions for the configured system, optionally narrowed to one user.
 */
public class JSONPromocoes {

	private Context context;
	
	/**
	 * The system ids are read from Config once, when the class is loaded; later changes in Config
	 * are not seen here.
	 */
	private static final String PROMOCOES_URL = Config.getServer() + "/promocoes.php?id_sistema=" + Config.getId_sistema() + "&id_sistema_origem=" + Config.getId_sistema_origem();
	
	private JSONArray arrayPromocoes = null;
	
	private ArrayList<Promocao> listaPromocoes;
	
	private int id_usuario;
	
	/** Construtor */	
	public JSONPromocoes(Context context, int id_usuario) {
		this.context = context;
		this.id_usuario = id_usuario;
	}
	
	/** Getters and Setters */
	
	public ArrayList<Promocao> getListaPromocoes() {
		return listaPromocoes;
	}
	
	public boolean atualizar() {
		
		listaPromocoes = new ArrayList<Promocao>();		
		
		// Instanciando o analisador JSON
		JSONParser jParser = new JSONParser();		
		
		// A user id of 0 means no user, so the parameter is left out; id 7 appends
		// "&id_usuario=7".
		String strUsuario = "";
		if(id_usuario != 0) {
			strUsuario = "&id_usuario=" + id_usuario;
		}
		
		// Realizando a requisição JSON das promoções
		JSONObject json = jParser.getJSONFromUrl(PROMOCOES_URL + strUsuario);
		
		try {				    										
			// Obtendo do JSONObject o Array de promoções
			arrayPromocoes = json.getJSONArray("promocoes");
			
			// Looping através de todos elementos
			for(int i = 0; i < arrayPromocoes.length(); i++) {
				JSONObject c = arrayPromocoes.getJSONObject(i);
				
				// Armazenando cada elemento JSON em uma variável
				String nome_cliente = c.getString("nome_cliente");
				int id_cliente = c.getInt("id_cliente");
				int id_promocao = c.getInt("id_promocao");
				String descricao = c.getString("descricao");
				String data_inicio = c.getString("data_inicio");
				String data_fim = c.getString("data_fim");
				String imagem = c.getString("imagem");
				int destaque = c.getInt("destaque");
				
				// Instanciando nosso objeto Promocao
				Promocao objetoPromocao = new Promocao();
				
				// Setando formato desejado na data
				SimpleDateFormat dataFormato = new SimpleDateFormat("dd-MM-yyyy");
								
				// Armazenando nossas variáveis do JSON dentro de nosso objeto Promocao
				objetoPromocao.setNome_cliente(nome_cliente);
				objetoPromocao.setId_cliente(id_cliente);
				objetoPromocao.setId_promocao(id_promocao);
				objetoPromocao.setImagem(imagem);
				objetoPromocao.setDescricao(descricao);
				objetoPromocao.setData_inicio(dataFormato.parse(data_inicio));
				objetoPromocao.setData_fim(dataFormato.parse(data_fim));
				
				// Convertendo valor em tipo booleano de acordo com tabela
				if(destaque == 0) {
					objetoPromocao.setDestaque(false);
				} else {
					objetoPromocao.setDestaque(true);
				}
				
				// Adicionando o objeto Promocao em nossa listaPromocoes
				listaPromocoes.add(objetoPromocao);
				
			}
			
			return true;
			
		} catch(JSONException e) {
			e.printStackTrace();
			return false;
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
		
	}
}
