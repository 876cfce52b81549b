/*
 * Keeps one session token in private shared preferences, read and written on every call through a
 * lazily created singleton. getInAppToken and setInAppToken are aliases for getToken and setToken.
 */
package com.pridalor.nativ.framework.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.pridalor.nativ.NativApplication;

/**
 * Holds the session token. There is one token under two names (token and in-app token); it is
 * kept in the "TOKEN" preferences file, key "in_app_token", so it survives a restart.
 */
public class SessionManager {
    private static SessionManager instance;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * Fetched on every call rather than cached, through the application context.
     */
    private SharedPreferences getStore() {
        return NativApplication.getAppContext().getSharedPreferences("TOKEN", Context.MODE_PRIVATE);
    }

    public String getToken() {
        return getStore().getString("in_app_token", null);
    }

    /**
     * A null token removes the stored one.
     */
    public void setToken(String token) {
        // apply updates memory at once and disk in the background, so a getToken right after
        // already sees the new value.
        getStore().edit().putString("in_app_token", token).apply();
    }

    public String getInAppToken() {
        return getToken();
    }

    public void setInAppToken(String inAppToken) {
        setToken(inAppToken);
    }
}
