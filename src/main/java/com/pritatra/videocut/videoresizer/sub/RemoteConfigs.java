package com.pritatra.videocut.videoresizer.sub;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Holds the app's remote config, set up by App and read by the screens.
 */
public class RemoteConfigs {
    private static RemoteConfigs instance;
    private FirebaseRemoteConfig config;

    public static synchronized RemoteConfigs getInstance() {
        if (instance == null) {
            instance = new RemoteConfigs();
        }
        return instance;
    }

    public FirebaseRemoteConfig getConfig() {
        return config;
    }

    public void setConfig(FirebaseRemoteConfig config) {
        this.config = config;
    }
}
