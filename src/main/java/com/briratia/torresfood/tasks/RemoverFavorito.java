/*
 * Removes one favorite on the server without blocking the UI. The constructor stores a user id and
 * a client id. onPreExecute shows a transparent progress dialog, and doInBackground builds the
 * POST parameters and sends them to removerFavorito.php. onPostExecute closes the dialog and shows
 * a toast picked by the integer "resultado" in the JSON reply.
 */
package com.briratia.torresfood.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.widget.Toast;

import com.briratia.torresfood.R;
import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RemoverFavorito extends AsyncTask<Void, Void, Integer>{
    /**
     * Resolved once at class initialization from Config's server address.
     */
    private static final String favorito_url = Config.getServer() + "/removerFavorito.php";

    private JSONParser jsonParser = new JSONParser();

    private ProgressDialog pDialog;
    private Context context;

    private int id_usuario;
    private int id_cliente;
    
    public RemoverFavorito(Context context, int id_usuario, int id_cliente){
        super();
        this.context = context;
        this.id_usuario = id_usuario;
        this.id_cliente = id_cliente;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
        this.pDialog = new ProgressDialog(this.context);
        this.pDialog.show();

        this.pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.pDialog.setContentView(R.layout.progress_dialog);
    }

    @Override
    protected Integer doInBackground(Void... params){
        // Starts at 0, so any exception during the request or while reading "resultado" ends in
        // the could-not-remove toast.
        int resultado = 0;
        List<NameValuePair> parametros = new ArrayList<NameValuePair>();

        // Sends the token from Config first, then both ids as decimal strings; for example,
        // id_usuario 42 is sent as "42".
        parametros.add(new BasicNameValuePair("tokentf", Config.getTokenTF()));
        parametros.add(new BasicNameValuePair("id_usuario", String.valueOf(this.id_usuario)));
        parametros.add(new BasicNameValuePair("id_cliente", String.valueOf(this.id_cliente)));

        try {
            JSONObject json = this.jsonParser.makeHttpRequest(favorito_url, "POST", parametros);

            resultado = json.getInt("resultado");
        }
        catch(Exception | ExceptionInInitializerError e){
            e.printStackTrace();
        }

        return resultado;
    }

    @Override
    protected void onPostExecute(Integer resultado){
        // The dialog may already be gone, for instance if the user cancelled it, so it is
        // dismissed only while it is still showing.
        if(this.pDialog.isShowing())
            this.pDialog.dismiss();

        // A server value other than 0 or 1 falls to the default branch and shows the
        // communication-error toast.
        switch(resultado){
            case 0:
                Toast.makeText(context, "Não foi possível remover o favorito, tente novamente", Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(context, "Favorito removido com sucesso!", Toast.LENGTH_LONG).show();

                break;
            default:
                Toast.makeText(context, "Não foi possível comunicar com o servidor, tente novamente", Toast.LENGTH_LONG).show();

                break;
        }
    }
}
