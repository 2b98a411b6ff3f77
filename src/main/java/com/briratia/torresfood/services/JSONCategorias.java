/*
 * Fetches the current client's categories as JSON and turns them into Categoria objects. atualizar
 * builds the URL, fetches it with JSONParser, reads the categorias array into a fresh list and
 * reports success; getListaCategorias returns that list, or null before the first atualizar.
 */
package com.briratia.torresfood.services;

import android.content.Context;

import com.briratia.torresfood.global.ClienteAtual;
import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.model.Categoria;
import com.briratia.torresfood.util.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONCategorias {
	
	/**
	 * Built once at class load, so the server from Config is read only then; the client id is
	 * appended on each request.
	 */
	private static final String CATEGORIAS_URL = Config.getServer() + "/categorias.php?id_cliente=";
	/**
	 * Zero leaves the id_usuario parameter off the URL; for example 7 appends &id_usuario=7 after
	 * the client id.
	 */
	private int id_usuario;
	private ArrayList<Categoria> listaCategorias;
	
    // array node
    private JSONArray arrayCategorias = null;
    private Context context;
	
	public JSONCategorias(Context mContext, int id_usuario){
		this.context = mContext;
		this.id_usuario = id_usuario;
	}
	
	public ArrayList<Categoria> getListaCategorias(){
		return listaCategorias;
	}
	
	public boolean atualizar(){
	
		// inicializa lista
		listaCategorias = new ArrayList<Categoria>();
		
		// tentando obter categorias...
		
		JSONParser jParser = new JSONParser();
		JSONObject json;
		
		if(id_usuario == 0){
			json = jParser.getJSONFromUrl(CATEGORIAS_URL + ClienteAtual.getId_cliente());
		}
		else{
			json = jParser.getJSONFromUrl(CATEGORIAS_URL + ClienteAtual.getId_cliente() + "&id_usuario=" + id_usuario);
		}
		
		try {
		
			// A missing key or bad entry throws JSONException, caught below, so false is returned
			// with any categories parsed so far left in the list.
			arrayCategorias = json.getJSONArray("categorias");

            for(int i = 0; i < arrayCategorias.length(); i++){
            	
                JSONObject objetoJson = arrayCategorias.getJSONObject(i);
                
                String id_categoria = objetoJson.getString("id_categoria");
                String nome = objetoJson.getString("nome");
                String descricao = objetoJson.getString("descricao");
                String imagem = objetoJson.getString("imagem");
                int destaque = objetoJson.getInt("destaque");
                
                // cria uma nova instancia da classe
                Categoria categoria = new Categoria();

                // deposita os valores os atributos
                categoria.setId_categoria(Integer.parseInt(id_categoria));
            	categoria.setNome(nome);
            	categoria.setDescricao(descricao);
            	categoria.setImagem(imagem);
            	
            	// Any nonzero destaque, such as 2, counts as true.
            	if(destaque == 0)
            		categoria.setDestaque(false);
            	else
            		categoria.setDestaque(true);
            	
            	listaCategorias.add(categoria);
            }

			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
}
