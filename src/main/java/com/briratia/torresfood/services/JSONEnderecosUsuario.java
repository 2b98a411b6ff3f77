/*
 * Fetches the saved addresses of one user from the server and exposes them as a list of
 * EnderecoUsuario. atualizar sends a POST with the token, system id and user id, reads the
 * "enderecos" array from the reply and builds one object per entry, and getListaEnderecosUsuario
 * returns that list afterwards.
 */
package com.briratia.torresfood.services;

import android.content.Context;

import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.model.EnderecoUsuario;
import com.briratia.torresfood.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Classe responsável por montar a lista com os endereços do usuário baseado em seu ID.
public class JSONEnderecosUsuario {
    Context context;
    int id_usuario;
    private JSONArray arrayEnderecosUsuario = null;
    /**
     * Replaced on each atualizar call, and null before the first one.
     */
    private ArrayList<EnderecoUsuario> listaEnderecosUsuario;
    private static final String ENDERECOS_URL = Config.getServer() + "/enderecosUsuario.php";

    public JSONEnderecosUsuario(Context context, int id_usuario) {
        this.context = context;
        this.id_usuario = id_usuario;
    }

    public ArrayList<EnderecoUsuario> getListaEnderecosUsuario() {
        return listaEnderecosUsuario;
    }

    /**
     * Returns false on a JSONException, and the list then keeps the addresses parsed before the
     * error.
     */
    public boolean atualizar() {
        //configura as listas e inicializa com os dados recebidos
        listaEnderecosUsuario = new ArrayList<EnderecoUsuario>();

        // Instancia JSONParser
        JSONParser jParser = new JSONParser();

        // Getting JSON from URL
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("tokentf", Config.getTokenTF()));
        params.add(new BasicNameValuePair("id_sistema", String.valueOf(Config.getId_sistema())));
        params.add(new BasicNameValuePair("id_usuario", String.valueOf(id_usuario)));

        // Same token-carrying POST form as the favorites request in JSONClientes.
        JSONObject json = jParser.makeHttpRequest(ENDERECOS_URL, "POST", params);

        try {
            // Getting Array of Endereços
            arrayEnderecosUsuario = json.getJSONArray("enderecos");

            //executa um looping com todos os endereços
            for (int i = 0; i < arrayEnderecosUsuario.length(); i++) {
                //Pega o objeto da posicao i
                JSONObject endereco = arrayEnderecosUsuario.getJSONObject(i);

                //Pega os dados do endereço de usuário
                int id_endereco_usuario = endereco.getInt("id_endereco_usuario");
                int usuario_id = endereco.getInt("usuario_id");
                String local = endereco.getString("local");
                String cep = endereco.getString("cep");
                // estado is read as an integer, unlike the other address fields, which stay text.
                int estado = endereco.getInt("estado");
                String cidade = endereco.getString("cidade");
                String bairro = endereco.getString("bairro");
                String logradouro = endereco.getString("logradouro");
                String numero = endereco.getString("numero");
                String complemento = endereco.getString("complemento");
                String referencia = endereco.getString("referencia");

                //instancia um objeto EnderecoUsuario
                EnderecoUsuario eu = new EnderecoUsuario();
                eu.setId_endereco_usuario(id_endereco_usuario);
                eu.setUsuario_id(usuario_id);
                eu.setLocal(local);
                eu.setCep(cep);
                eu.setEstado(estado);
                eu.setCidade(cidade);
                eu.setBairro(bairro);
                eu.setLogradouro(logradouro);
                eu.setNumero(numero);
                eu.setComplemento(complemento);
                eu.setReferencia(referencia);

                //adiciona endereço de usuário na lista
                listaEnderecosUsuario.add(eu);
            }

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
