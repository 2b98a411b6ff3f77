package com.briratia.torresfood.tasks;

import android.os.AsyncTask;

import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.util.JSONParser;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Posts a message with the given parameters. It needs no Context and shows nothing to the user.
 */
public class EnviarEmail extends AsyncTask<Void, Void, Integer>{

    private static final String mensagem_url = Config.getServer() + "/enviarEmail.php";
    private JSONParser jsonParser = new JSONParser();
    private List<NameValuePair> parametros;

    public EnviarEmail(List<NameValuePair> parametros){
        this.parametros = parametros;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Stays 0 if the request fails or the response lacks "resultado".
        int resultado = 0;
        try{
            JSONObject jsonObject = jsonParser.makeHttpRequest(mensagem_url, "POST", parametros);
            resultado = jsonObject.getInt("resultado");
        } catch (Exception | ExceptionInInitializerError e){
            e.printStackTrace();
        }

        return resultado;
    }
}
