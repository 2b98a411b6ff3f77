// A plain stand-in for Facebook's Account Kit, which cannot be had here.
// Nobody signs in through Account Kit here, so logging out has nothing to clear.
package com.facebook.accountkit;

public final class AccountKit {

    private AccountKit() {
    }

    public static void logOut() {
    }
}
