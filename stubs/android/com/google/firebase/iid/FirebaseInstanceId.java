// A plain stand-in for Firebase's FirebaseInstanceId, which cannot be had here.
// No token is ever registered here, so getToken() answers null.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instancia = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instancia;
    }

    public String getToken() {
        return null;
    }
}
