/*
 * Loads the user's addresses in the background through JSONEnderecosUsuario.atualizar() and keeps
 * the object, so the caller can read the loaded data after the task completes.
 */
package com.briratia.torresfood.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.briratia.torresfood.services.JSONEnderecosUsuario;

public class CarregarEnderecosUsuario extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    private int id_usuario;
    private JSONEnderecosUsuario jsonEnderecosUsuario;

    public CarregarEnderecosUsuario(Context context, int id_usuario){
        this.context = context;
        this.id_usuario = id_usuario;
    }

    /**
     * Returns null before doInBackground runs. The field is written on the background thread.
     */
    public JSONEnderecosUsuario getJsonEnderecosUsuario() {
        return jsonEnderecosUsuario;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean sucesso = false;
        try {
            jsonEnderecosUsuario = new JSONEnderecosUsuario(context, id_usuario);
            sucesso = jsonEnderecosUsuario.atualizar();
        } catch (Exception err){
            sucesso = false;
        }
        return sucesso;
    }
}
