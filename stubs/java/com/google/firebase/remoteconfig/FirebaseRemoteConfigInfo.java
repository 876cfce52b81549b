// Stand-in for Firebase Remote Config's com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo.
package com.google.firebase.remoteconfig;

/**
 * What FirebaseRemoteConfig.getInfo() reports about the current configuration.
 */
public interface FirebaseRemoteConfigInfo {
    /**
     * Has only the settings, not the real fetch time and status.
     */
    FirebaseRemoteConfigSettings getConfigSettings();
}
