/*
 * Loads the user's favorite clients in the background through JSONClientes and keeps the object
 * for the caller to read after the task finishes.
 */
package com.briratia.torresfood.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.briratia.torresfood.services.JSONClientes;

public class CarregarFavoritos extends AsyncTask<Void, Void, Boolean> {
    Context context;
    int id_usuario;
    private JSONClientes jsonFavoritos;

    public CarregarFavoritos(Context context, int id_usuario){
        this.context = context;
        this.id_usuario = id_usuario;
    }

    public JSONClientes getJsonFavoritos (){
        return jsonFavoritos;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean sucesso = false;
        try {
            // Uses client id 0 with flags false, true, false. An exception during construction or
            // loading returns false.
            jsonFavoritos = new JSONClientes(context, 0, id_usuario, false, true, false);
            sucesso = jsonFavoritos.atualizar();
        } catch (Exception err){
            sucesso = false;
        }
        return sucesso;
    }
}
