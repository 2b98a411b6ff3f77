/*
 * Records a WhatsApp contact with the current client on the server. The parameter list is
 * assembled on the UI thread in onPreExecute, which AsyncTask runs before doInBackground.
 * doInBackground posts the list and hands back the integer "resultado" for the caller to use.
 */
package com.briratia.torresfood.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.briratia.torresfood.global.ClienteAtual;
import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

//asynctask destinada a registrar no servidor um chamado por WhatsApp ao cliente atual
public class ChamadoWhats extends AsyncTask<Void, Void, Integer> {

    private static final String chamado_url = Config.getServer() + "/chamadoWhats.php";
    private JSONParser jsonParser = new JSONParser();
    private Context context;
    private List<NameValuePair> parametros;

    public ChamadoWhats(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        SharedPreferences spPerfilUsuario = context.getSharedPreferences("PerfilUsuario", Context.MODE_PRIVATE);

        // A missing "id_usuario" gives 0, which is then sent as the string "null" rather than "0".
        int id_usuario = spPerfilUsuario.getInt("id_usuario", 0);

        parametros = new ArrayList<>();
        parametros.add(new BasicNameValuePair("tokentf", Config.getTokenTF()));
        parametros.add(new BasicNameValuePair("id_sistema_origem", String.valueOf(Config.getId_sistema_origem())));
        parametros.add(new BasicNameValuePair("id_usuario", id_usuario == 0 ? "null" : String.valueOf(id_usuario)));
        // The current client id is taken at start time, so changing ClienteAtual afterwards
        // doesn't affect this request.
        parametros.add(new BasicNameValuePair("id_cliente", String.valueOf(ClienteAtual.getId_cliente())));

    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Any exception from the request or the parse leaves this 0.
        int resultado = 0;
        try {
            JSONObject jsonObject = jsonParser.makeHttpRequest(chamado_url, "POST", parametros);
            resultado = jsonObject.getInt("resultado");
        } catch (Exception | ExceptionInInitializerError e) {
            e.printStackTrace();
        }

        return resultado;
    }
}
