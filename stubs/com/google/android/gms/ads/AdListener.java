/*
 * Stand-in for AdMob's AdListener (the ad service is not rebuilt): the load callbacks.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
