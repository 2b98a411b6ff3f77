// A plain stand-in for AppUpdater (com.github.javiersantos:AppUpdater), which cannot be had here.
// Its store check finds no newer version, so start() shows nothing and the dialog texts are unused.
package com.github.javiersantos.appupdater;

import android.content.Context;

public class AppUpdater {

    public AppUpdater(Context context) {
    }

    public AppUpdater setDialogTitleWhenUpdateAvailable(String title) {
        return this;
    }

    public AppUpdater setDialogDescriptionWhenUpdateAvailable(String description) {
        return this;
    }

    public AppUpdater setDialogButtonUpdate(String text) {
        return this;
    }

    public AppUpdater setDialogButtonDoNotShowAgain(String text) {
        return this;
    }

    public AppUpdater setIcon(int iconRes) {
        return this;
    }

    public void start() {
    }
}
