/*
 * Loads categories for a user on a background thread through JSONCategorias.atualizar() and keeps
 * that object for the caller, who reads it through the getter once the task has finished.
 */
package com.briratia.torresfood.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.briratia.torresfood.services.JSONCategorias;

public class CarregarCategorias extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    private int id_usuario;
    private JSONCategorias jsonCategorias;

    public CarregarCategorias(Context context, int id_usuario){
        this.context = context;
        this.id_usuario = id_usuario;
    }

    /**
     * Null until doInBackground has created the object.
     */
    public JSONCategorias getJsonCategorias(){
        return jsonCategorias;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean sucesso = false;
        jsonCategorias = new JSONCategorias(context, id_usuario);
        sucesso = jsonCategorias.atualizar();
        return sucesso;
    }

}
