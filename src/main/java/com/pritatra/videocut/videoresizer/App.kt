/*
 * Prepares app-wide state at process start: it stores the Firebase Remote Config instance in the
 * RemoteConfigs holder, loads in-app defaults and fetches remote values in the background,
 * activating them only when the fetch succeeds.
 */
package com.pritatra.videocut.videoresizer

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex
import com.pritatra.videocut.videoresizer.sub.RemoteConfigs
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        RemoteConfigs.getInstance()!!.config = remoteConfig
        remoteConfig.setDefaults(R.xml.default_config)
        // Fetched values are reused for up to 3600 seconds before fetch goes back to the server.
        val CACHE_EXPIRATION: Long = 3600
        remoteConfig.fetch(CACHE_EXPIRATION).addOnCompleteListener(OnCompleteListener<Void> {
            if (it.isSuccessful) {
                RemoteConfigs.getInstance()!!.config.activateFetched()
            }
        })
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Installs the secondary dex files right after the base context is attached, before most
        // app classes load.
        MultiDex.install(this)

    }


}
