/*
 * Loads the user's orders in the background through JSONPedidosUsuario.atualizar(), returning its
 * success flag and keeping the object for the caller.
 */
package com.briratia.torresfood.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.briratia.torresfood.services.JSONPedidosUsuario;

public class CarregarPedidosUsuario extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    private int id_usuario;
    private JSONPedidosUsuario jsonPedidosUsuario;

    public CarregarPedidosUsuario(Context context, int id_usuario){
        this.context = context;
        this.id_usuario = id_usuario;
    }

    /**
     * Null until doInBackground has run, so read it only after the task completes.
     */
    public JSONPedidosUsuario getJsonPedidosUsuario(){ return jsonPedidosUsuario; }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean sucesso = false;
        try {
            jsonPedidosUsuario = new JSONPedidosUsuario(context, id_usuario);
            sucesso = jsonPedidosUsuario.atualizar();
        } catch (Exception err){
            sucesso = false;
        }
        return sucesso;
    }
}
