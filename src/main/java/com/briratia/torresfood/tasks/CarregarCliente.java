/*
 * Loads one client for a user in the background through JSONClientes and keeps the loaded object
 * for the caller to read after completion. The success value is whatever atualizar() returns.
 */
package com.briratia.torresfood.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.briratia.torresfood.services.JSONClientes;

public class CarregarCliente extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    private int id_cliente, id_usuario;
    private boolean visualizar;
    private JSONClientes jsonCliente;

    public CarregarCliente(Context context, int id_cliente, int id_usuario, boolean visualizar){
        this.context = context;
        this.id_cliente = id_cliente;
        this.id_usuario = id_usuario;
        this.visualizar = visualizar;
    }

    public JSONClientes getJsonCliente() {
        return jsonCliente;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean sucesso = false;
        try {
            // Passes the client id and the visualizar flag, with both other flags false. An
            // exception here or in atualizar() is reported as false.
            jsonCliente = new JSONClientes(context, id_cliente, id_usuario, false, false, visualizar);
            sucesso = jsonCliente.atualizar();
        } catch (Exception err){
            sucesso = false;
        }
        return sucesso;
    }
}
