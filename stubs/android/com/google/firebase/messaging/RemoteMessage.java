// A plain stand-in for Firebase Cloud Messaging's RemoteMessage, which cannot be had here.
// It is built from the extras of the message's Intent: "from" is the sender, and the other
// string extras, except the reserved google., gcm., collapse_key and message_type ones, are
// the data payload.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final String from;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        from = extras != null ? extras.getString("from") : null;
        if (extras != null) {
            for (String chave : extras.keySet()) {
                String valor = extras.getString(chave);
                if (valor != null && !chave.equals("from") && !chave.equals("collapse_key")
                        && !chave.equals("message_type") && !chave.startsWith("google.") && !chave.startsWith("gcm.")) {
                    data.put(chave, valor);
                }
            }
        }
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
