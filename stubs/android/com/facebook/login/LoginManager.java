// A plain stand-in for Facebook's LoginManager, which cannot be had here.
// Nobody signs in through Facebook here, so logging out has nothing to clear.
package com.facebook.login;

public class LoginManager {

    private static final LoginManager instancia = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instancia;
    }

    public void logOut() {
    }
}
