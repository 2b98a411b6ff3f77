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
    /**
     * The list is rebuilt by atualizar and stays null until it is first called.
     */
    Context context;
    int id_usuario;
    private JSONArray arrayEnderecosUsuario = null;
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
     * Sends tokentf, id_sistema and id_usuario by POST and reads the "enderecos" array. A missing
     * key or wrong type ends with false, keeping the addresses already added. An empty array gives
     * an empty list and true.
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

        JSONObject json = jParser.makeHttpRequest(ENDERECOS_URL, "POST", params);

        try {
            // Getting Array of Endereços
            arrayEnderecosUsuario = json.getJSONArray("enderecos");

            //executa um looping com todos os endereços
            for (int i = 0; i < arrayEnderecosUsuario.length(); i++) {
                //Pega o objeto da posicao i
                JSONObject usuario = arrayEnderecosUsuario.getJSONObject(i);

                //Pega os dados do endereço de usuário
                int id_endereco_usuario = usuario.getInt("id_endereco_usuario");
                int usuario_id = usuario.getInt("usuario_id");
                String local = usuario.getString("local");
                String cep = usuario.getString("cep");
                // estado is read as a number, unlike the other address fields, so a non-numeric
                // value makes the whole call fail.
                int estado = usuario.getInt("estado");
                String cidade = usuario.getString("cidade");
                String bairro = usuario.getString("bairro");
                String logradouro = usuario.getString("logradouro");
                String numero = usuario.getString("numero");
                String complemento = usuario.getString("complemento");
                String referencia = usuario.getString("referencia");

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
