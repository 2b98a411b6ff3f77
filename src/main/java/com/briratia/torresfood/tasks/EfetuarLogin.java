/*
 * Logs a user in by posting the caller's parameters, and on a result of 1 stores the server's
 * profile in the profile preferences. doInBackground parses the reply into fields on a background
 * thread. onPostExecute, which AsyncTask runs on the UI thread after it, saves them, so the fields
 * mean something only when the result is 1.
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

//asynctask destinada a fazer o login e logo em seguida salva os dados no SharedPreferences
public class EfetuarLogin extends AsyncTask<Void, Void, Integer> {

    private static final String LOGIN_URL = Config.getServer() + "/loginUsuario.php";
    private JSONParser jsonParser = new JSONParser();
    Context context;
    private List<NameValuePair> parametros;
    private int id_usuario;
    private String nome, email, telefone, imagem;

    public EfetuarLogin(Context context, List<NameValuePair> parametros) {
        this.context = context;
        this.parametros = parametros;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // -1 marks a thrown request or parse. The server's own code, such as 0, is returned
        // unchanged and saves nothing.
        int resultado = -1;
        try {
            JSONObject jsonObject = jsonParser.makeHttpRequest(LOGIN_URL, "POST", parametros);
            int codigo = jsonObject.getInt("resultado");
            // Profile fields are read only on success. If one key is missing, resultado stays -1
            // and nothing is saved.
            if(codigo == 1) {
                id_usuario = jsonObject.getInt("id_usuario");
                nome = jsonObject.getString("nome");
                email = jsonObject.getString("email");
                telefone = jsonObject.getString("telefone");
                imagem = jsonObject.getString("imagem");
            }
            resultado = codigo;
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
        SharedPreferences settings = context.getSharedPreferences(Config.spPerfilUsuario, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The "logado" flag is written in the same edit as the profile fields, so both are
        // committed by the same apply().
        editor.putBoolean("logado", true);
        editor.putInt("id_usuario", id_usuario);
        editor.putString("nome", nome);
        editor.putString("email", email);
        editor.putString("telefone", telefone);
        editor.putString("imagem", imagem);
        // Values stored by an earlier login under these keys are replaced.
        editor.apply();
    }
}
