/*
 * Process-wide connection watcher. The singleton's constructor registers a receiver for
 * connectivity broadcasts on the application context. Each broadcast rechecks the active network
 * and compares it with the last known state; only on a change is every listener called.
 * getInstance must not run before NativApplication.onCreate, because the constructor needs the
 * application context.
 */
package com.pridalor.nativ.framework.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.pridalor.nativ.NativApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the network connection and tells every listener when the device goes on or off line.
 * Listeners are called on the main thread, once per change.
 */
public class ConnectivityMonitor {

    public interface ConnectivityListener {
        void onConnected();

        void onDisconnected();
    }

    private static ConnectivityMonitor instance;

    /**
     * Copy-on-write, so listeners may be added or removed from inside a callback; the loop that is
     * running keeps its snapshot.
     */
    private final List<ConnectivityListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Null until the first connectivity broadcast arrives.
     */
    private Boolean connected;

    public static synchronized ConnectivityMonitor getInstance() {
        if (instance == null) {
            instance = new ConnectivityMonitor();
        }
        return instance;
    }

    private ConnectivityMonitor() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onConnectivityChanged(context);
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        Context context = NativApplication.getAppContext();
        // From API 33 the receiver is registered as not exported, so only broadcasts from the
        // system or this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void addListener(ConnectivityListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConnectivityListener listener) {
        listeners.remove(listener);
    }

    private void onConnectivityChanged(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as offline.
        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();

        // The first broadcast always notifies, because connected starts as null; after that,
        // online to online is skipped and online to offline calls onDisconnected.
        if (connected != null && connected == isConnected) {
            return;
        }
        connected = isConnected;

        for (ConnectivityListener listener : listeners) {
            if (isConnected) {
                listener.onConnected();
            } else {
                listener.onDisconnected();
            }
        }
    }
}
