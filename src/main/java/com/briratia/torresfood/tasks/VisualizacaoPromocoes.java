/*
 * Sends a caller-built parameter list to visualizacaoPromocoes.php without blocking the UI and
 * reports the integer "resultado" from the JSON reply as a toast. onPreExecute puts up a progress
 * dialog and doInBackground performs the request. onPostExecute dismisses the dialog and maps 0, 1
 * or any other value to one of three messages.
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

public class VisualizacaoPromocoes extends AsyncTask<Void, Void, Integer>{
    /**
     * Set once when the class is initialized, from Config's server address at that time.
     */
    private static final String visualizacao_url = Config.getServer() + "/visualizacaoPromocoes.php";

    private JSONParser jsonParser = new JSONParser();

    private ProgressDialog pDialog;
    private Context context;

    private List<NameValuePair> parametros;
    
    public VisualizacaoPromocoes(Context context, List<NameValuePair> parametros){
        super();
        this.context = context;
        this.parametros = parametros;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
        this.pDialog = new ProgressDialog(this.context);
        this.pDialog.show();

        this.pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Runs after show(), since showing installs the dialog's default content, which this
        // custom layout replaces.
        this.pDialog.setContentView(R.layout.progress_dialog);
    }

    @Override
    protected Integer doInBackground(Void... params){
        // Stays -1 if the request or the "resultado" lookup throws, so a failure shows the
        // communication-error toast.
        int resultado = -1;

        try {
            JSONObject json = this.jsonParser.makeHttpRequest(visualizacao_url, "POST", parametros);

            resultado = json.getInt("resultado");
        }
        catch(Exception | ExceptionInInitializerError e){
            // Any exception, including a null reply or a missing "resultado", is only logged, so
            // the -1 default reaches onPostExecute.
            e.printStackTrace();
        }

        return resultado;
    }

    @Override
    protected void onPostExecute(Integer resultado){
        // The dialog may already have been closed, for example by the user cancelling it, so it is
        // dismissed only while it is still showing.
        if(this.pDialog.isShowing())
            this.pDialog.dismiss();

        switch(resultado){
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
