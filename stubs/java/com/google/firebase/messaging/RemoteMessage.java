// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A push message: its sender and its data pairs.
 */
public final class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    /**
     * Builds a message from its pairs as they arrive; a "from" pair is the sender, the rest is
     * the data.
     */
    public RemoteMessage(Map<String, String> pairs) {
        // Built from a Map here, where the real class is built from a Bundle.
        Map<String, String> copy = new HashMap<>();
        if (pairs != null)
            copy.putAll(pairs);
        this.from = copy.remove("from");
        this.data = Collections.unmodifiableMap(copy);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
