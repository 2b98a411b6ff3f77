/*
 * Sends a message through the server and reports the outcome. doInBackground posts the caller's
 * parameters and reads the integer "resultado" while the dialog passed to the constructor stays
 * open. onPostExecute then, on the UI thread, picks a toast from that value and closes the dialog.
 */
package com.briratia.torresfood.tasks;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.util.JSONParser;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Posts a message with the given parameters, then toasts the server's "resultado" (1 sent, 0 not
 * sent, any other value a communication error) and closes the message dialog.
 */
public class EnviarEmail extends AsyncTask<Void, Void, Integer>{

    private static final String mensagem_url = Config.getServer() + "/enviarEmail.php";
    private JSONParser jsonParser = new JSONParser();
    private Context context;
    private AlertDialog alertDialog;
    private List<NameValuePair> parametros;

    public EnviarEmail(Context context, AlertDialog alertDialog, List<NameValuePair> parametros){
        this.context = context;
        this.alertDialog = alertDialog;
        this.parametros = parametros;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Any thrown error leaves 0, so a failed request shows the "not sent" toast rather than
        // the communication-error one. Only server codes other than 0 and 1 reach the default.
        int resultado = 0;
        try{
            JSONObject jsonObject = jsonParser.makeHttpRequest(mensagem_url, "POST", parametros);
            resultado = jsonObject.getInt("resultado");
        } catch (Exception | ExceptionInInitializerError e){
            e.printStackTrace();
        }

        return resultado;
    }

    @Override
    protected void onPostExecute(Integer resultado) {
        switch (resultado) {
            case 1:
                Toast.makeText(context, "Mensagem enviada com sucesso!", Toast.LENGTH_LONG).show();
                break;
            case 0:
                Toast.makeText(context, "Não foi possível enviar a mensagem, tente novamente", Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(context, "Não foi possível comunicar com o servidor, tente novamente", Toast.LENGTH_LONG).show();
                break;
        }
        // Runs for every result, so the dialog closes on failure as well as on success.
        alertDialog.dismiss();
    }
}
