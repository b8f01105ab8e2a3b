/*
 * Runs the purchase of the trial subscription whose product id is the remote config's "free"
 * value, through the in-app billing helper that onCreate sets up. The start-trial button launches
 * the purchase flow, and the billing result arrives in onActivityResult, which hands it to the
 * helper. On success the subscription status and free flag are stored in preferences, an analytics
 * event is logged, and MainActivity replaces this screen. A failure only logs its own event.
 */
package com.pritatra.videocut.videoresizer.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Toast

import com.pritatra.videocut.videoresizer.R
import com.pritatra.videocut.videoresizer.sub.RemoteConfigs
import com.pritatra.videocut.videoresizer.sub.helper.IabHelper
import com.pritatra.videocut.videoresizer.utils.MyPreferenceHelper
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The 3-day free trial offer, opened by the close button of the subscription screen. Its close
 * button, like back, opens MainActivity.
 */
class Sub3DaysActivity : AppCompatActivity() {
    private var firebaseAnalytics: FirebaseAnalytics? = null
    private var mBillingHelper: IabHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sub_3days)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        mBillingHelper = IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY")
        try {
            // Setup runs with an empty listener, so neither its success nor its failure is acted
            // on here.
            mBillingHelper!!.startSetup { }
        } catch (e2: IabHelper.IabAsyncInProgressException) {
            e2.printStackTrace()
        }
        findViewById<View>(R.id.txtStartTrial3Days).setOnClickListener { launchSubTrial() }
        findViewById<View>(R.id.imgClose3Days).setOnClickListener { onBackPressed() }
    }

    private fun launchSubTrial() {
        try {
            // The product id is read from remote config on each tap, and 1001 is the request code
            // the purchase result comes back with.
            mBillingHelper!!.launchSubscriptionPurchaseFlow(this, RemoteConfigs.getInstance()!!.config.getString("free"), 1001) { result, info ->
                val bundle = Bundle()
                // A successful purchase of some other product id matches neither branch, so
                // nothing is stored or logged.
                if (!result.isFailure && info.sku == RemoteConfigs.getInstance()!!.config.getString("free")) {
                    // apply writes to disk later, but the in-memory preferences already hold
                    // SUB_TRIAL and true for any reader after this line.
                    MyPreferenceHelper.putStringValue("STATUS", "SUB_TRIAL", this)
                    MyPreferenceHelper.putBooleanValue("IS_SUB_FREE", true, this)
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                    bundle.putString("buyFreeSuccess3Days", "buyFreeSuccess3Days")
                    firebaseAnalytics!!.logEvent("buyFreeSuccess3Days", bundle)
                } else if (result.isFailure) {
                    bundle.putString("buyFreeFail3Days", "buyFreeFail3Days")
                    firebaseAnalytics!!.logEvent("buyFreeFail3Days", bundle)
                }
            }
        } catch (e2: IllegalStateException) {
            Toast.makeText(this, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show()
            // After the retry toast, the helper's async flag is ended with flagEndAsync before any
            // later tap.
            mBillingHelper!!.flagEndAsync()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The helper sees every result first, and only results it does not handle reach the
        // superclass.
        if (mBillingHelper != null && !mBillingHelper!!.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        startActivity(Intent(this, MainActivity::class.java))
        // finish removes this screen, so going back from MainActivity does not return here.
        finish()
    }
}
