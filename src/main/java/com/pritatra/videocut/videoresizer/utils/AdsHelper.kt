/*
 * Loads Google Mobile Ads banner and interstitial ads through two stateless companion functions.
 * The banner path builds an AdView, attaches it to the caller's container, starts a load and
 * returns the view. The interstitial path shows its ad as soon as loading finishes.
 */
package com.pritatra.videocut.videoresizer.utils

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

/**
 * Show Ads in activity
 */
class AdsHelper {

    companion object {
        fun loadBannerAds(context: Context, container: ViewGroup, keyAdmob: String): AdView {
            val adView = AdView(context)
            adView.setAdSize(AdSize.BANNER)
            adView.adUnitId = keyAdmob // Admob id banner
            adView.adListener = object : AdListener() {
                // Hides the whole container, not just the ad view, so any other children in it
                // disappear too.
                override fun onAdFailedToLoad(errorCode: Int) {
                    // Gone layout ads
                    container.visibility = View.GONE
                }
            }

            container.addView(adView)
            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
            return adView
        }

        fun showAdmobInterstitialAd(context: Context, key: String) {
            // A new instance is created on each call and referenced only from its listener.
            val mInterstitialAd = InterstitialAd(context)
            mInterstitialAd.adUnitId = key

            mInterstitialAd.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    // The ad is shown the moment it loads; if loading fails, nothing is displayed.
                    mInterstitialAd.show()
                }

            }

            mInterstitialAd.loadAd(AdRequest.Builder().build())
        }
    }
}
