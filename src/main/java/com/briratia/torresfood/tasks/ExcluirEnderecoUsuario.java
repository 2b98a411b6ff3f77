/*
 * Deletes a user address on the server without blocking the UI. The caller supplies the complete
 * POST parameter list, and nothing is added to it here. onPreExecute shows a progress dialog, and
 * doInBackground sends the parameters to excluirEnderecoUsuario.php and reads the integer
 * "resultado" from the JSON reply. onPostExecute then closes the dialog and shows a toast chosen
 * by that value.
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

public class ExcluirEnderecoUsuario extends AsyncTask<Void, Void, Integer>{
    /**
     * Built once when the class is initialized, so it uses whatever server address Config returns
     * at that moment.
     */
    private static final String excluir_endereco_url = Config.getServer() + "/excluirEnderecoUsuario.php";

    private JSONParser jsonParser = new JSONParser();

    private ProgressDialog pDialog;
    private Context context;

    private List<NameValuePair> parametros;
    
    public ExcluirEnderecoUsuario(Context context, List<NameValuePair> parametros){
        super();
        this.context = context;
        this.parametros = parametros;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
        this.pDialog = new ProgressDialog(this.context);
        this.pDialog.show();

        // This runs after show() because showing builds the dialog's default content, which
        // setContentView then replaces with the custom layout over a transparent window.
        this.pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.pDialog.setContentView(R.layout.progress_dialog);
    }

    @Override
    protected Integer doInBackground(Void... params){
        // Starts at 0, so a failed request, a null reply or a missing or non-integer "resultado"
        // shows the could-not-delete toast rather than the communication-error one.
        int resultado = 0;

        try {
            JSONObject json = this.jsonParser.makeHttpRequest(excluir_endereco_url, "POST", parametros);

            resultado = json.getInt("resultado");
        }
        catch(Exception | ExceptionInInitializerError e){
            e.printStackTrace();
        }

        return resultado;
    }

    @Override
    protected void onPostExecute(Integer resultado){
        if(this.pDialog.isShowing())
            this.pDialog.dismiss();

        // Any server value other than 0 or 1 shows the communication-error toast.
        switch(resultado){
            case 0:
                Toast.makeText(context, "Não foi possível excluir o endereço, tente novamente", Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(context, "Endereço excluído com sucesso!", Toast.LENGTH_SHORT).show();

                break;
            default:
                Toast.makeText(context, "Não foi possível comunicar com o servidor, tente novamente", Toast.LENGTH_LONG).show();

                break;
        }
    }
}
