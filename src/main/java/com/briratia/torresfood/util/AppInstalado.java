package com.briratia.torresfood.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInstalado {
    Context context;

    public AppInstalado(Context context) {
        this.context = context;
    }

    /**
     * appURI is used as a package name; the result is true only when the package manager finds
     * that package installed.
     */
    public boolean verificar(String appURI) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(appURI, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
}
