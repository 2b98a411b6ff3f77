package com.briratia.torresfood.services;

import android.content.Context;

import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.model.PedidoUsuario;
import com.briratia.torresfood.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the orders of one user from the server by POST and turns each entry of the "pedidos"
 * array into a PedidoUsuario.
 */
public class JSONPedidosUsuario {

	Context context;
	
	/**
	 * Built once when the class is loaded, so a server address set in Config after that point is
	 * not picked up here.
	 */
	private static final String PEDIDOS_URL = Config.getServer() + "/pedidosUsuario.php";	
	
	private JSONArray arrayPedidosUsuario = null;
	
	private ArrayList<PedidoUsuario> listaPedidosUsuario;
	
	int id_usuario;
	
	/** Construtor */	
	public JSONPedidosUsuario(Context context, int id_usuario) {
		this.context = context;
		this.id_usuario = id_usuario;
	}
	
	/** Getters and Setters */
	
	public ArrayList<PedidoUsuario> getListaPedidosUsuario() {
		return listaPedidosUsuario;
	}
	
	public boolean atualizar() {
		
		// A new list is created on every call, so after a failed call the getter returns only the
		// orders parsed before the failure, not the previous result.
		listaPedidosUsuario = new ArrayList<PedidoUsuario>();		
		
		// Instanciando o analisador JSON
		JSONParser jParser = new JSONParser();							
		
		// Construindo parâmetros (para passar interno)
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The server receives the token, the source system id and the user id as form fields; the
		// ids are sent as decimal text.
		params.add(new BasicNameValuePair("tokentf", Config.getTokenTF()));
		params.add(new BasicNameValuePair("id_sistema_origem", String.valueOf(Config.getId_sistema_origem())));
		params.add(new BasicNameValuePair("id_usuario", String.valueOf(id_usuario)));
		
		// Realizando a requisição JSON a partir da função POST
		JSONObject json = jParser.makeHttpRequest(PEDIDOS_URL, "POST", params);
		
		// Every key read below is required; a missing key or a value of the wrong type throws
		// JSONException and the call ends with false.
		try {				    										
			// Obtendo do JSONObject o Array de pedidosUsuario
			arrayPedidosUsuario = json.getJSONArray("pedidos");
			
			// Looping através de todos elementos
			for(int i = 0; i < arrayPedidosUsuario.length(); i++) {
				JSONObject c = arrayPedidosUsuario.getJSONObject(i);
				
				// Armazenando cada elemento JSON em uma variável
				int id_pedido = c.getInt("id_pedido");
				int pedido = c.getInt("pedido");
				String status_pedido = c.getString("status_pedido");
				int tipo_pedido = c.getInt("tipo_pedido");
				String mesa = c.getString("mesa");
				String cliente = c.getString("cliente");
				String forma_pgto = c.getString("forma_pgto");
				// Money values are kept as the text the server sent and are not parsed as numbers
				// here.
				String valor_delivery = c.getString("valor_delivery");
				String total = c.getString("total");
				String data = c.getString("data");
				
				// Instanciando nosso objeto PedidoUsuario
				PedidoUsuario objetoPedidoUsuario = new PedidoUsuario();
				
				// Armazenando nossas variáveis do JSON dentro de nosso objeto PedidoUsuario
				objetoPedidoUsuario.setId_pedido(id_pedido);
				objetoPedidoUsuario.setPedido(pedido);
				objetoPedidoUsuario.setStatus_pedido(status_pedido);
				objetoPedidoUsuario.setTipo_pedido(tipo_pedido);
				objetoPedidoUsuario.setMesa(mesa);
				objetoPedidoUsuario.setCliente(cliente);
				objetoPedidoUsuario.setForma_pgto(forma_pgto);
				objetoPedidoUsuario.setValor_delivery(valor_delivery);
				objetoPedidoUsuario.setTotal(total);
				objetoPedidoUsuario.setData(data);
				
				// Adicionando o objeto PedidoUsuario em nossa listaPedidosUsuario
				listaPedidosUsuario.add(objetoPedidoUsuario);
				
			}
			
			// An empty "pedidos" array still counts as success and leaves an empty list.
			return true;
			
		} catch(JSONException e) {
			e.printStackTrace();
			return false;
		}
	}
}
