// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessagingService.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Started with the action "com.google.firebase.MESSAGING_EVENT", it turns the intent's string
 * extras into a RemoteMessage, hands it to onMessageReceived (on the calling thread) and stops.
 * Extras named google.* or gcm.* are transport fields, not data.
 */
public class FirebaseMessagingService extends Service {

    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            Map<String, String> pairs = new HashMap<>();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm."))
                        pairs.put(key, (String) value);
                }
            }
            // onStartCommand runs on the main thread, so onMessageReceived does too, where
            // Firebase calls it on a background thread.
            onMessageReceived(new RemoteMessage(pairs));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
