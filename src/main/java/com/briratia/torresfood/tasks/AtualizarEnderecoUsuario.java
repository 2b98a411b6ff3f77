/*
 * Posts an address update in the background behind a transparent progress dialog, then toasts the
 * outcome. onPreExecute shows the dialog on the UI thread. doInBackground sends the caller's
 * parameters and reads the integer "resultado". onPostExecute closes the dialog before choosing a
 * toast, so pDialog is created in onPreExecute before onPostExecute reads it.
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

public class AtualizarEnderecoUsuario extends AsyncTask<Void, Void, Integer>{

    private static final String atualizar_endereco_url = Config.getServer() + "/atualizarEnderecoUsuario.php";
    private JSONParser jsonParser = new JSONParser();
    private Context context;
    private List<NameValuePair> parametros;
    private ProgressDialog pDialog;

    public AtualizarEnderecoUsuario(Context context, List<NameValuePair> parametros){
        this.context = context;
        this.parametros = parametros;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(context);
        pDialog.show();
        // The transparent window background and the progress_dialog layout leave only that layout
        // visible.
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.progress_dialog);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Any thrown error leaves 0, so a failed request shows the "could not update" toast, not
        // the communication-error one.
        int resultado = 0;
        try{
            JSONObject jsonObject = jsonParser.makeHttpRequest(atualizar_endereco_url, "POST", parametros);
            resultado = jsonObject.getInt("resultado");
        } catch (Exception | ExceptionInInitializerError e){
            e.printStackTrace();
        }

        return resultado;
    }

    protected void onPostExecute(Integer resultado) {

        if (pDialog.isShowing())
            pDialog.dismiss();

        // 1 is success and 0 is failure. Only server codes other than 0 and 1 reach the
        // communication-error toast.
        switch (resultado) {
            case 0:
                Toast.makeText(context, "Não foi possível atualizar o endereço, tente novamente", Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(context, "Endereço atualizado com sucesso!", Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(context, "Não foi possível comunicar com o servidor, tente novamente", Toast.LENGTH_LONG).show();
                break;
        }
    }
}
