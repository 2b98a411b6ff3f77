/*
 * Loads promotions for a user in the background through JSONPromocoes.atualizar() and keeps the
 * object, which the caller reads through the getter after completion.
 */
package com.briratia.torresfood.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.briratia.torresfood.services.JSONPromocoes;

public class CarregarPromocoes extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    private int id_usuario;
    private JSONPromocoes jsonPromocoes;

    public CarregarPromocoes(Context context, int id_usuario){
        this.context = context;
        this.id_usuario = id_usuario;
    }

    public JSONPromocoes getJsonPromocoes() {
        return jsonPromocoes;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean sucesso = false;
        try {
            // If the constructor throws, the getter keeps returning null. An exception from either
            // call reports false.
            jsonPromocoes = new JSONPromocoes(context, id_usuario);
            sucesso = jsonPromocoes.atualizar();
        } catch (Exception err){
            sucesso = false;
        }
        return sucesso;
    }
}
