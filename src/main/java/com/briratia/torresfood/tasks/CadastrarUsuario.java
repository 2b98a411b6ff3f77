/*
 * Registers a user by posting the caller's parameters, and on a result of 1 stores the returned
 * user id in the profile preferences. doInBackground reads "resultado" and "id_usuario" from the
 * reply on a background thread. onPostExecute runs on the UI thread after it, so the id it saves
 * is the one just parsed.
 */
package com.briratia.torresfood.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.util.JSONParser;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

//asynctask destinada a cadastrar o usuário e logo em seguida salvar o id no SharedPreferences
public class CadastrarUsuario extends AsyncTask<Void, Void, Integer> {

    private static final String CADASTRO_URL = Config.getServer() + "/cadastrarUsuario.php";
    private JSONParser jsonParser = new JSONParser();
    private Context context;
    private List<NameValuePair> parametros;
    private int id_usuario;

    public CadastrarUsuario(Context context, List<NameValuePair> parametros) {
        this.context = context;
        this.parametros = parametros;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // -1 marks a failed request or an unreadable reply. Only 1 leads to saving, so -1 and any
        // other server code save nothing.
        int resultado = -1;
        try {
            JSONObject jsonObject = jsonParser.makeHttpRequest(CADASTRO_URL, "POST", parametros);
            resultado = jsonObject.getInt("resultado");
            id_usuario = jsonObject.getInt("id_usuario");
        } catch (Exception | ExceptionInInitializerError e) {
            e.printStackTrace();
        }
        return resultado;
    }

    protected void onPostExecute(Integer resultado) {
        if(resultado == 1){
            salvarRetorno();
        }
    }

    private void salvarRetorno(){
        // apply() updates memory at once and writes to disk in the background.
        SharedPreferences settings = context.getSharedPreferences(Config.spPerfilUsuario, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Overwrites any id already stored under the "id_usuario" key.
        editor.putInt("id_usuario", id_usuario);
        editor.apply();
    }
}
