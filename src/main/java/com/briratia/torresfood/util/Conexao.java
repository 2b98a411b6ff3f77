/*
 * Reports whether the device has an active network that is both available and connected, asking
 * the system connectivity service anew on each call.
 */
package com.briratia.torresfood.util;

import android.content.Context;
import android.net.ConnectivityManager;

public class Conexao {

    private Context context;

    public Conexao(Context context) {
        this.context = context;
    }

    public boolean verificarConexao() {

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The null check comes first, so the later calls are made only when an active network
        // exists.
        return (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected());

    }
}
