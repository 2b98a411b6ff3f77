/*
 * Posts a favorite-add request in the background while a transparent progress dialog covers the
 * screen, then turns the server's integer "resultado" into a toast. onPreExecute creates and shows
 * the dialog on the UI thread. doInBackground sends the caller's parameters and parses the reply.
 * onPostExecute closes the dialog before toasting, so pDialog is always set before it is read.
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

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class AdicionarFavorito extends AsyncTask<Void, Void, Integer>{

    /**
     * Built once, when the class is initialized, from the server base that Config.getServer()
     * returns at that moment.
     */
    private static final String favorito_url = Config.getServer() + "/adicionarFavorito.php";
    private JSONParser jsonParser = new JSONParser();
    private Context context;
    private ProgressDialog pDialog;
    private List<NameValuePair> parametros;

    public AdicionarFavorito(Context context, List<NameValuePair> parametros){
        this.context = context;
        this.parametros = parametros;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(context);
        pDialog.show();
        // A transparent window plus the progress_dialog layout as content leave only that layout
        // visible.
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.progress_dialog);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Stays -1 if the request or the read of "resultado" throws, so a failure shows the
        // communication-error toast.
        int resultado = -1;
        try{
            JSONObject jsonObject = jsonParser.makeHttpRequest(favorito_url, "POST", parametros);
            resultado = jsonObject.getInt("resultado");
        } catch (Exception | ExceptionInInitializerError e){
            e.printStackTrace();
        }

        return resultado;
    }

    protected void onPostExecute(Integer resultado) {

        // The dialog may already be gone, for example if the user cancelled it with the back key.
        if (pDialog.isShowing())
            pDialog.dismiss();

        // Server 0 means already a favorite and 1 means added. A failure (-1) or any other code
        // falls through to the communication-error toast.
        switch (resultado) {
            case 0:
                Toast.makeText(context, "Já sou um de seus favoritos, obrigado!", Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(context, "Favorito adicionado com sucesso!", Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(context, "Não foi possível comunicar com o servidor, tente novamente", Toast.LENGTH_LONG).show();
                break;
        }
    }
}
