package com.briratia.torresfood.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInstalado {
    Context context;

    public AppInstalado(Context context) {
        this.context = context;
    }

    /**
     * pacote is a package name; the result is true only when the package manager finds
     * that package installed.
     */
    public boolean verificar(String pacote) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(pacote, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
}
