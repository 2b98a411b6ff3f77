/*
 * Posts an order with the caller's parameters in the background and returns the server's integer
 * "resultado". It shows no UI and acts on no result itself, so the caller works from the returned
 * value.
 */
package com.briratia.torresfood.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.util.JSONParser;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class AdicionarPedido extends AsyncTask<Void, Void, Integer> {

    private static final String pedido_url = Config.getServer() + "/adicionarPedido.php";
    private JSONParser jsonParser = new JSONParser();
    private Context context;
    private List<NameValuePair> parametros;

    public AdicionarPedido(Context context, List<NameValuePair> parametros) {
        this.context = context;
        this.parametros = parametros;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Stays 0 if the request or the read of "resultado" throws, which is the same value a
        // server reply of 0 gives.
        int resultado = 0;
        try {
            JSONObject jsonObject = jsonParser.makeHttpRequest(pedido_url, "POST", parametros);
            resultado = jsonObject.getInt("resultado");
            // Logs the server's "erro" string at info level under the tag "Erro retornado".
            String erro = jsonObject.getString("erro");//DEBUG
            Log.i("Erro retornado", erro);//DEBUG
        } catch (Exception | ExceptionInInitializerError e) {
            e.printStackTrace();
        }

        return resultado;
    }
}
