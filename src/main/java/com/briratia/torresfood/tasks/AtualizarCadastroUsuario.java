/*
 * Posts updated user registration data in the background and returns the server's integer
 * "resultado". The pre and post hooks add nothing, so any reaction to the result is left to the
 * caller.
 */
package com.briratia.torresfood.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.util.JSONParser;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class AtualizarCadastroUsuario extends AsyncTask<Void, Void, Integer> {

    /**
     * Fixed when the class is initialized, from Config.getServer() at that time.
     */
    private static final String atualizar_url = Config.getServer() + "/atualizarUsuario.php";
    private JSONParser jsonParser = new JSONParser();
    private Context context;
    private List<NameValuePair> parametros;

    public AtualizarCadastroUsuario(Context context, List<NameValuePair> parametros) {
        this.context = context;
        this.parametros = parametros;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // A thrown request or parse leaves 0 here, so a failure can't be told apart from a server
        // reply of 0.
        int resultado = 0;
        try {
            JSONObject jsonObject = jsonParser.makeHttpRequest(atualizar_url, "POST", parametros);
            resultado = jsonObject.getInt("resultado");
        } catch (Exception | ExceptionInInitializerError e) {
            e.printStackTrace();
        }

        return resultado;
    }

    protected void onPostExecute(Integer resultado) {
    }
}
