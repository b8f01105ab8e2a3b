/*
 * Checks at launch whether the user already holds a subscription, then either forwards to
 * MainActivity or shows a subscription offer screen. onCreate sets up analytics and the billing
 * helper. Once setup succeeds, an inventory query looks for the two product ids read from
 * RemoteConfigs under "free" and "paid", stores a STATUS string through MyPreferenceHelper and
 * picks a layout. The offer screens start a purchase flow on mBillingHelper, and its listener
 * fires only after onActivityResult hands the result back to the helper; a matching success
 * records the status and moves on to MainActivity.
 */
package com.pritatra.videocut.videoresizer.activities

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageView
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.pritatra.videocut.videoresizer.R
import com.pritatra.videocut.videoresizer.sub.RemoteConfigs
import com.pritatra.videocut.videoresizer.sub.helper.IabHelper
import com.pritatra.videocut.videoresizer.sub.helper.IabResult
import com.pritatra.videocut.videoresizer.sub.helper.Inventory
import com.pritatra.videocut.videoresizer.sub.helper.Purchase
import com.pritatra.videocut.videoresizer.utils.MyPreferenceHelper
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Successful and failed purchases, the close click and the back press are each logged as Firebase
 * events named after the action.
 */
class SubMainActivity : AppCompatActivity() {
    private var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Created in initSubscriptions and shared by the purchase launchers and onActivityResult,
     * which all check it for null before use.
     */
    private var mBillingHelper: IabHelper? = null
    /**
     * Which option is selected on the main offer screen: true for the paid option, false for the
     * trial. It starts false, matching the bold trial text set in showScreenMainSub, and is read
     * only when rlSubMain is clicked.
     */
    var checkBuy: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // No layout is set here; a content view appears only once the inventory query finds no
        // subscription.
        initSubscriptions()
    }

    private fun initSubscriptions() {
        val base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY"
        // Every other billing call in this class is made from inside the setup listener or after a
        // screen is shown, so none runs before setup is started.
        mBillingHelper = IabHelper(this, base64EncodedPublicKey)
        try {
            mBillingHelper!!.startSetup(object : IabHelper.OnIabSetupFinishedListener {
                override fun onIabSetupFinished(result: IabResult) {
                    // If setup fails, the user is sent straight to MainActivity and no STATUS
                    // value is written.
                    if (!result.isFailure) {
                        mBillingHelper!!.queryInventoryAsync(object : IabHelper.QueryInventoryFinishedListener {
                            override fun onQueryInventoryFinished(result: IabResult?, inv: Inventory) {
                                // Already subscribed: record the status and go straight to the main screen
                                if (inv.hasPurchase(RemoteConfigs.getInstance()!!.config.getString("free")) || inv.hasPurchase(RemoteConfigs.getInstance()!!.config.getString("paid"))) {
                                    // When both ids are owned, this check wins, so the status
                                    // becomes SUB_TRIAL rather than SUB_PAID.
                                    if (inv.hasPurchase(RemoteConfigs.getInstance()!!.config.getString("free"))) {
                                        MyPreferenceHelper.putStringValue("STATUS", "SUB_TRIAL", this@SubMainActivity)
                                    } else {
                                        MyPreferenceHelper.putStringValue("STATUS", "SUB_PAID", this@SubMainActivity)
                                    }
                                    // Finishing first removes this screen, so backing out of
                                    // MainActivity does not return here.
                                    finish()
                                    val intent = Intent(this@SubMainActivity, MainActivity::class.java)
                                    startActivity(intent)
                                }
                                else {
                                    // NOT_SUB overwrites any status saved on an earlier run.
                                    MyPreferenceHelper.putStringValue("STATUS", "NOT_SUB", this@SubMainActivity)
                                    // IS_SUB_FREE is set to true in launchSubTrial after a trial
                                    // purchase succeeds, so a user with no active subscription who
                                    // has used the trial gets the paid-only screen.
                                    if (MyPreferenceHelper.getBooleanValue("IS_SUB_FREE", this@SubMainActivity))
                                    {
                                        showScreenMainSubPurchase()
                                        val bundle = Bundle()
                                        bundle.putString("showSubPurchase", "showSubPurchase")
                                        firebaseAnalytics!!.logEvent("showSubPurchase", bundle)
                                    } else {
                                        showScreenMainSub()
                                    }
                                }
                            }
                        })
                    } else {
                        finish()
                        val intent = Intent(this@SubMainActivity, MainActivity::class.java)
                        startActivity(intent)
                    }
                }
            })
        } catch (e2: IabHelper.IabAsyncInProgressException) {
            // Only the stack trace is printed; in that case no layout is chosen and no navigation
            // happens.
            e2.printStackTrace()
        }

    }


    /**
     * Main offer screen with a trial option and a paid option; the choice is held in checkBuy
     * until the root view is tapped.
     */
    internal fun showScreenMainSub() {
        setContentView(R.layout.activity_subscription_main)
        // The close button only appears after a delay
        Handler().postDelayed({
            val imgCancel = findViewById<AppCompatImageView>(R.id.imgCancel)
            imgCancel.visibility = View.VISIBLE
            findViewById<View>(R.id.imgCancel).setOnClickListener {
                val intent = Intent(this@SubMainActivity, Sub3DaysActivity::class.java)
                startActivity(intent)
                val bundle = Bundle()
                bundle.putString("clickCloseMain", "clickCloseMain")
                firebaseAnalytics!!.logEvent("clickCloseMain", bundle)
            }
        }, 7000)
        findViewById<TextView>(R.id.textTrial).setTypeface(findViewById<TextView>(R.id.textTrial).typeface, Typeface.BOLD)
        // Selecting the paid option turns rad1 on, swaps the two backgrounds and colours, and
        // bolds the purchase text.
        findViewById<View>(R.id.lnBuyNow).setOnClickListener(View.OnClickListener {
            findViewById<AppCompatImageView>(R.id.rad1).setImageResource(R.drawable.ic_radio_on)
            findViewById<View>(R.id.lnBuyNow).setBackgroundResource(R.drawable.ct_btn_preminum)
            findViewById<AppCompatImageView>(R.id.rad2).setImageResource(R.drawable.ic_radio_off)
            findViewById<View>(R.id.lnTrial).setBackgroundResource(R.drawable.ct_btn_preminum_2)
            val textTrial = findViewById<TextView>(R.id.textTrial)
            textTrial.setTextColor(Color.parseColor("#575757"))
            val textPurchase = findViewById<TextView>(R.id.textPurchase)
            textPurchase.setTextColor(Color.parseColor("#CE3D1B"))
            findViewById<TextView>(R.id.textPurchase).setTypeface(findViewById<TextView>(R.id.textPurchase).typeface, Typeface.BOLD)
            // Passing null resets the trial text to the default typeface, which removes its bold.
            findViewById<TextView>(R.id.textTrial).setTypeface(null)
            checkBuy = true
        })
        // Mirror of the paid handler: rad2 on, trial text bold and red, purchase text plain and
        // grey.
        findViewById<View>(R.id.lnTrial).setOnClickListener(View.OnClickListener {
            findViewById<AppCompatImageView>(R.id.rad1).setImageResource(R.drawable.ic_radio_off)
            findViewById<View>(R.id.lnBuyNow).setBackgroundResource(R.drawable.ct_btn_preminum_2)
            findViewById<AppCompatImageView>(R.id.rad2).setImageResource(R.drawable.ic_radio_on)
            findViewById<View>(R.id.lnTrial).setBackgroundResource(R.drawable.ct_btn_preminum)
            val textTrial = findViewById<TextView>(R.id.textTrial)
            textTrial.setTextColor(Color.parseColor("#CE3D1B"))
            val textPurchase = findViewById<TextView>(R.id.textPurchase)
            textPurchase.setTextColor(Color.parseColor("#575757"))
            findViewById<TextView>(R.id.textTrial).setTypeface(findViewById<TextView>(R.id.textTrial).typeface, Typeface.BOLD)
            findViewById<TextView>(R.id.textPurchase).setTypeface(null)
            checkBuy = false
        })

        // The whole layout root acts as the buy button and reads checkBuy at click time to choose
        // the product.
        findViewById<View>(R.id.rlSubMain).setOnClickListener(View.OnClickListener {
            if (checkBuy)
                launchSubPaid()
            else
                launchSubTrial()
        })
    }

    /**
     * Purchase-only screen: any tap on its root starts the paid flow, with no trial choice.
     */
    internal fun showScreenMainSubPurchase() {
        setContentView(R.layout.activity_sub_purchase)
        findViewById<View>(R.id.rlSubMainPurchase).setOnClickListener(View.OnClickListener {
            launchSubPaid()
        })
    }

    /**
     * Starts the trial subscription flow with request code 1001; the listener runs after
     * onActivityResult passes the result to the helper.
     */
    private fun launchSubTrial() {
        if (mBillingHelper != null) {
            try {
                mBillingHelper!!.launchSubscriptionPurchaseFlow(this, RemoteConfigs.getInstance()!!.config.getString("free"), 1001, object : IabHelper.OnIabPurchaseFinishedListener {
                    override fun onIabPurchaseFinished(result: IabResult, info: Purchase?) {
                        if (!result.isFailure) {
                            // Only a returned sku equal to the "free" id is acted on; any other
                            // sku produces no navigation and no event.
                            if (info!!.sku == RemoteConfigs.getInstance()!!.config.getString("free")) {
                                MyPreferenceHelper.putStringValue("STATUS", "SUB_TRIAL", this@SubMainActivity)
                                // Marks the trial as used, so a later launch without a
                                // subscription shows showScreenMainSubPurchase.
                                MyPreferenceHelper.putBooleanValue("IS_SUB_FREE", true, this@SubMainActivity)
                                val intent = Intent(this@SubMainActivity, MainActivity::class.java)
                                startActivity(intent)
                                finish()
                                val bundle = Bundle()
                                bundle.putString("buyFreeSuccessMain", "buyFreeSuccessMain")
                                firebaseAnalytics!!.logEvent("buyFreeSuccessMain", bundle)
                            }
                        } else {
                            val bundle = Bundle()
                            bundle.putString("buyFreeFailMain", "buyFreeFailMain")
                            firebaseAnalytics!!.logEvent("buyFreeFailMain", bundle)
                        }
                    }
                })
            } catch (e2: IllegalStateException) {
                Toast.makeText(this, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show()
                mBillingHelper!!.flagEndAsync()
            }

        }
    }

    /**
     * Same flow as launchSubTrial but for the "paid" id; it stores SUB_PAID and leaves IS_SUB_FREE
     * untouched.
     */
    private fun launchSubPaid() {
        if (mBillingHelper != null) {
            try {
                mBillingHelper!!.launchSubscriptionPurchaseFlow(this, RemoteConfigs.getInstance()!!.config.getString("paid"), 1001, object : IabHelper.OnIabPurchaseFinishedListener {
                    override fun onIabPurchaseFinished(result: IabResult, info: Purchase?) {
                        if (!result.isFailure) {
                            if (info!!.sku == RemoteConfigs.getInstance()!!.config.getString("paid")) {
                                MyPreferenceHelper.putStringValue("STATUS", "SUB_PAID", this@SubMainActivity)
                                val intent = Intent(this@SubMainActivity, MainActivity::class.java)
                                startActivity(intent)
                                finish()
                                val bundle = Bundle()
                                bundle.putString("paidSuccessMain", "paidSuccessMain")
                                firebaseAnalytics!!.logEvent("paidSuccessMain", bundle)
                            }
                        } else {
                            val bundle = Bundle()
                            bundle.putString("paidFailMain", "paidFailMain")
                            firebaseAnalytics!!.logEvent("paidFailMain", bundle)
                        }
                    }

                })
            } catch (e2: IllegalStateException) {
                Toast.makeText(this, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show()
                mBillingHelper!!.flagEndAsync()
            }

        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The helper consumes the result of its own purchase request; only results it does not
        // handle reach super, and when the helper is null super is not called either.
        if (mBillingHelper != null && !mBillingHelper!!.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * super is not called, so this activity is not finished here and stays beneath MainActivity.
     */
    override fun onBackPressed() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        val bundle = Bundle()
        bundle.putString("clickBackMain", "clickBackMain")
        firebaseAnalytics!!.logEvent("clickBackMain", bundle)
    }


}
