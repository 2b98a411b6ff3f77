// A plain stand-in for Firebase Cloud Messaging's FirebaseMessaging, which cannot be had here.
// The topic subscriptions are kept in a set; getTopicos() lets tests read them.
package com.google.firebase.messaging;

import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging {

    private static final FirebaseMessaging instancia = new FirebaseMessaging();

    private final Set<String> topicos = new TreeSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return instancia;
    }

    public synchronized void subscribeToTopic(String topico) {
        topicos.add(topico);
    }

    public synchronized void unsubscribeFromTopic(String topico) {
        topicos.remove(topico);
    }

    // The topics subscribed to now, sorted; a copy.
    public synchronized Set<String> getTopicos() {
        return new TreeSet<>(topicos);
    }
}
