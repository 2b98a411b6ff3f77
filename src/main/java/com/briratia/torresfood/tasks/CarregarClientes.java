/*
 * Loads the user's client list in the background through JSONClientes, returns the success flag
 * from atualizar(), and keeps the object for the caller to read once the task is done.
 */
package com.briratia.torresfood.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.briratia.torresfood.services.JSONClientes;

public class CarregarClientes extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    private int id_usuario;
    private JSONClientes jsonClientes;

    public CarregarClientes(Context context, int id_usuario){
        this.context = context;
        this.id_usuario = id_usuario;
    }

    public JSONClientes getJsonClientes (){
        return jsonClientes;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean sucesso = false;
        try {
            // Uses client id 0 with flags true, false, true. Any exception yields false.
            jsonClientes = new JSONClientes(context, 0, id_usuario, true, false, true);
            sucesso = jsonClientes.atualizar();
        } catch (Exception err){
            sucesso = false;
        }
        return sucesso;
    }
}
