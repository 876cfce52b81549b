// Stand-in for Firebase Remote Config's com.google.firebase.remoteconfig.FirebaseRemoteConfig: there is
// no config service here, so a fetch succeeds at once with an empty set of values.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private volatile FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    /** True from a completed fetch until activateFetched() takes its values in. */
    private boolean fetchedPending = false;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        final FirebaseRemoteConfigSettings current = settings;
        return new FirebaseRemoteConfigInfo() {
            @Override
            public FirebaseRemoteConfigSettings getConfigSettings() {
                return current;
            }
        };
    }

    /**
     * Returns a Task that has already succeeded (its listeners run on the main thread).
     */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        // cacheExpirationSeconds is ignored, where the real fetch serves cached values within that
        // age and can fail when throttled.
        fetchedPending = true;
        return Tasks.forResult(null);
    }

    /**
     * Makes the last fetched values the active ones; false when nothing was fetched since the
     * last activation.
     */
    public synchronized boolean activateFetched() {
        boolean activated = fetchedPending;
        fetchedPending = false;
        return activated;
    }
}
