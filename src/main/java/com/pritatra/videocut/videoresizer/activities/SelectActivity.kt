/*
 * Lets the user pick a video from a three-column grid or record one with the camera, then passes
 * the video's path and duration to CropVideoActivity. Creation starts billing setup, which queries
 * purchases and saves a status string under "STATUS" ("SUB_TRIAL", "SUB_PAID" or "NOT_SUB") in
 * preferences. If the screen was opened with the "showDialog" extra and the saved status is
 * "NOT_SUB", a SubDialog is shown, and the user's choice comes back through onclickString to start
 * a trial or paid purchase flow. SelectPres loads the video list and reports back through
 * onShowListVideo or onShowListVideoFail. onActivityResult handles the camera result first, then
 * forwards every result to the billing helper so purchase flows can finish.
 */
package com.pritatra.videocut.videoresizer.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import com.pritatra.videocut.videoresizer.R
import com.pritatra.videocut.videoresizer.adapters.AdapterListVideoSelected
import com.pritatra.videocut.videoresizer.models.MyVideo
import com.pritatra.videocut.videoresizer.models.SelectPres
import com.pritatra.videocut.videoresizer.sub.RemoteConfigs
import com.pritatra.videocut.videoresizer.sub.helper.IabHelper
import com.pritatra.videocut.videoresizer.sub.helper.IabResult
import com.pritatra.videocut.videoresizer.sub.helper.Inventory
import com.pritatra.videocut.videoresizer.utils.FileUtils
import com.pritatra.videocut.videoresizer.utils.MyPreferenceHelper
import com.google.firebase.analytics.FirebaseAnalytics

import java.util.ArrayList

class SelectActivity : AppCompatActivity(), ISelectedView, View.OnClickListener, SubDialog.IClickDialog {

    companion object {
        /**
         * Extra key for the video's file path, read by CropVideoActivity; both launch paths here
         * set it.
         */
        val EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH"
        /**
         * Extra key for the duration as a Long; getMediaDuration supplies it in milliseconds from
         * MediaPlayer.
         */
        val VIDEO_TOTAL_DURATION = "VIDEO_TOTAL_DURATION"

        /**
         * Matched in onActivityResult to recognise the camera result; purchase flows use 1001, so
         * the two cases stay distinct.
         */
        private val REQUEST_VIDEO_CAPTURE = 1

        /**
         * Request code passed to requestPermissions when camera permission is missing.
         */
        private val MY_CAMERA_PERMISSION_CODE = 1203

    }

    private var rcvListMyVideo: RecyclerView? = null

    private var imgBack: ImageView? = null
    private var imgRecorder: ImageView? = null
    private var adapterListVideoSelected: AdapterListVideoSelected? = null
    private var selectPre: SelectPres? = null
    private var viewGroup: ViewGroup? = null

    private var firebaseAnalytics: FirebaseAnalytics? = null
    private val prefname = "my_data"

    /**
     * Callback from SubDialog: "FREE" and "PURCHASE" are the same strings onCreate passes to the
     * dialog, and any other value does nothing.
     */
    override fun onclickString(check: String) {
        if (check == "FREE") {
            launchSubTrial()
        } else if (check == "PURCHASE") {
            launchSubPaid()
        }
    }

    // The billing helper object
    var mBillingHelper: IabHelper? = null

    /**
     * Must run before anything logs an event, because the purchase listeners and onCreate use
     * firebaseAnalytics with !!.
     */
    private fun initSubscriptions() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        mBillingHelper = IabHelper(
            this,
            "YOUR_BASE64_ENCODED_PUBLIC_KEY"
        )
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        try {

            mBillingHelper!!.startSetup { result ->
                if (!result.isFailure) {
                    mBillingHelper!!.queryInventoryAsync(object : IabHelper.QueryInventoryFinishedListener {
                        override fun onQueryInventoryFinished(result: IabResult, inventory: Inventory) {
                            // The SKU ids come from the remote config keys "free" and "paid". If
                            // both are owned, the free check comes first, so SUB_TRIAL wins. If
                            // only the paid SKU is owned the status becomes SUB_PAID, and if
                            // neither is owned it becomes NOT_SUB.
                            if (inventory.hasPurchase(RemoteConfigs.getInstance().config.getString("free"))
                                || inventory.hasPurchase(
                                    RemoteConfigs.getInstance().config.getString(
                                        "paid"
                                    )
                                )
                            ) {
                                if (inventory.hasPurchase(
                                        RemoteConfigs.getInstance().config.getString(
                                            "free"
                                        )
                                    )
                                ) {
                                    MyPreferenceHelper.putStringValue("STATUS", "SUB_TRIAL", this@SelectActivity)

                                } else {
                                    MyPreferenceHelper.putStringValue("STATUS", "SUB_PAID", this@SelectActivity)

                                }
                            } else {
                                MyPreferenceHelper.putStringValue("STATUS", "NOT_SUB", this@SelectActivity)

                            }
                        }

                    })
                } else {
                    // Billing setup failed, return to the main screen
                    finish()
                    // Here `this` is the activity, because startSetup takes a plain lambda rather
                    // than an object expression.
                    startActivity(Intent(this, MainActivity::class.java))
                }
            }
        } catch (e: IabHelper.IabAsyncInProgressException) {
            // An in-progress setup is only logged, so the previously stored STATUS stays in
            // effect.
            e.printStackTrace()
        }
    }

    /**
     * Does nothing while mBillingHelper is null. A successful purchase of the "free" SKU also sets
     * IS_SUB_FREE, which onCreate later reads to offer the paid dialog instead of the trial.
     */
    private fun launchSubTrial() {

        if (mBillingHelper != null) {
            try {
                val listener = IabHelper.OnIabPurchaseFinishedListener { result, info ->
                    if (!result.isFailure) {
                        if (info.sku == RemoteConfigs.getInstance().config.getString("free")) {
                            MyPreferenceHelper.putStringValue("STATUS", "SUB_TRIAL", this@SelectActivity)
                            MyPreferenceHelper.putBooleanValue(
                                "IS_SUB_FREE",
                                true,
                                this@SelectActivity
                            )
                            val params = Bundle()
                            params.putString("buyFreeSuccessSubDialog", "buyFreeSuccessSubDialog")
                            firebaseAnalytics!!.logEvent("buyFreeSuccessSubDialog", params)
                        }
                    } else {
                        val params = Bundle()
                        params.putString("buyFreeSuccessSubDialog", "buyFreeSuccessSubDialog")
                        firebaseAnalytics!!.logEvent("buyFreeSuccessSubDialog", params)
                    }
                }
                // The purchase result comes back through onActivityResult, which hands it to
                // handleActivityResult, and that in turn leads to this listener.
                mBillingHelper!!.launchSubscriptionPurchaseFlow(
                    this@SelectActivity,
                    RemoteConfigs.getInstance().config.getString("free"), 1001, listener
                )
            } catch (e: IllegalStateException) {
                // On this path no status is written, and the user is asked to tap again.
                Toast.makeText(this, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show()
                mBillingHelper!!.flagEndAsync()
            }

        }
    }

    /**
     * Mirrors launchSubTrial for the "paid" SKU, but it only writes SUB_PAID and leaves
     * IS_SUB_FREE untouched.
     */
    private fun launchSubPaid() {

        if (mBillingHelper != null) {
            try {
                val listener = IabHelper.OnIabPurchaseFinishedListener { result, info ->
                    if (!result.isFailure) {
                        if (info.sku == RemoteConfigs.getInstance().config.getString("paid")) {
                            MyPreferenceHelper.putStringValue("STATUS", "SUB_PAID", this@SelectActivity)
                            val params = Bundle()
                            params.putString("paidSuccessSubDialog", "paidSuccessSubDialog")
                            firebaseAnalytics!!.logEvent("paidSuccessSubDialog", params)
                        }
                    } else {
                        val params = Bundle()
                        params.putString("paidFailSubDialog", "paidFailSubDialog")
                        firebaseAnalytics!!.logEvent("paidFailSubDialog", params)
                    }
                }
                mBillingHelper!!.launchSubscriptionPurchaseFlow(
                    this@SelectActivity,
                    RemoteConfigs.getInstance().config.getString("paid"), 1001, listener
                )
            } catch (e: IllegalStateException) {
                Toast.makeText(this, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show()
                mBillingHelper!!.flagEndAsync()
            }

        }
    }


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select)

        // Called first so firebaseAnalytics is set before the dialog branch logs an event. The
        // STATUS read below is whatever is already stored, because the billing query writes its
        // result later in a callback.
        initSubscriptions()
        try {
            // If the activity was started without extras, the !! throws, and the catch below skips
            // the dialog; the screen is still built.
            val bundle = intent.extras!!
            if (bundle.getBoolean("showDialog", false)) {
                if (MyPreferenceHelper.getStringValue("STATUS", this) == "NOT_SUB") {
                    val dialogSubExp: SubDialog
                    // A user whose free trial has lapsed (IS_SUB_FREE true, status NOT_SUB) is
                    // offered the paid plan. Anyone else without a subscription is offered the
                    // trial.
                    if (MyPreferenceHelper.getBooleanValue(
                            "IS_SUB_FREE",
                            this
                        )
                    ) {
                        dialogSubExp = SubDialog(this, "PURCHASE")

                        val params = Bundle()
                        params.putString("showDialogPurchase", "showDialogPurchase")
                        firebaseAnalytics!!.logEvent("showDialogPurchase", params)
                    } else {
                        dialogSubExp = SubDialog(this, "FREE")

                    }
                    dialogSubExp.setClick(this)
                    dialogSubExp.show()
                }
            }
        } catch (ex: NullPointerException) {
            ex.printStackTrace()
        }

        // addControls must come before addEvents, which uses the views with !!.
        addControls()
        addEvents()
    }

    private fun addEvents() {
        imgBack!!.setOnClickListener(this)
        imgRecorder!!.setOnClickListener(this)
    }

    private fun addControls() {
        imgBack = findViewById(R.id.img_back_selected)
        imgRecorder = findViewById(R.id.img_recoder)
        rcvListMyVideo = findViewById(R.id.rcv_list_my_video)
        selectPre = SelectPres(this)

        // The list arrives later through onShowListVideo or onShowListVideoFail, so the layout
        // manager can safely be attached after this call.
        selectPre!!.getAllVideoFile(this)

        val layoutManager = GridLayoutManager(applicationContext, 3)
        layoutManager.orientation = GridLayoutManager.VERTICAL
        rcvListMyVideo!!.layoutManager = layoutManager
    }

    override fun onShowListVideo(arrayList: ArrayList<MyVideo>) {
        // A fresh adapter replaces any earlier one each time a list is delivered.
        adapterListVideoSelected = AdapterListVideoSelected(applicationContext, arrayList, this)
        rcvListMyVideo!!.adapter = adapterListVideoSelected
        adapterListVideoSelected!!.notifyDataSetChanged()
    }

    override fun onShowListVideoFail(mess: String) {
        Toast.makeText(this, mess, Toast.LENGTH_SHORT).show()
    }

    override fun onSelectVideo(path: String, duration: Long) {

        // This activity stays on the back stack, unlike startCropActivity, which finishes it.
        val intent = Intent(this@SelectActivity, CropVideoActivity::class.java)
        intent.putExtra(EXTRA_VIDEO_PATH, path)
        intent.putExtra(VIDEO_TOTAL_DURATION, duration)
        startActivity(intent)
    }

    override fun onDeleteVideo(path: String) {

    }

    /**
     * If permission is missing, this only asks for it and records nothing, so a later tap is
     * needed once permission is granted. If no app can handle video capture, nothing happens.
     */
    private fun dispatchTakeVideoIntent() {
        if (ContextCompat.checkSelfPermission(
                this@SelectActivity,
                android.Manifest.permission.CAMERA
            ) != android.content.pm.PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(android.Manifest.permission.CAMERA),
                MY_CAMERA_PERMISSION_CODE
            )
        } else {
            val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            if (takeVideoIntent.resolveActivity(packageManager) != null) {
                startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_VIDEO_CAPTURE && resultCode == Activity.RESULT_OK) {
            // Assumes a RESULT_OK capture always returns an Intent; only a null data Uri gets the
            // toast.
            val selectedVideoUri = data!!.data
            if (selectedVideoUri != null) {
                startCropActivity(selectedVideoUri)
            } else {
                Toast.makeText(this, R.string.toast_cannot_retrieve_selected_video, Toast.LENGTH_SHORT).show()
            }
        }

        // Camera results also reach handleActivityResult. super runs only when the helper does not
        // claim the result.
        if (mBillingHelper == null) return
        // Pass on the activity result to the helper for handling
        if (!mBillingHelper!!.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.img_back_selected -> {
                // Clears saved crop settings in "CROP_VIDEO" before leaving this screen.
                val preferences = getSharedPreferences("CROP_VIDEO", Context.MODE_PRIVATE)
                preferences?.edit()?.clear()?.apply()
                onBackPressed()
            }

            R.id.img_recoder -> {
                dispatchTakeVideoIntent()
            }
        }
    }

    /**
     * Back always opens MainActivity and closes this screen, instead of returning to whatever came
     * before.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun startCropActivity(uri: Uri) {
        val intent = Intent(this@SelectActivity, CropVideoActivity::class.java)
        // The camera returns a content Uri, and FileUtils converts it to the file path that
        // CropVideoActivity expects.
        intent.putExtra(EXTRA_VIDEO_PATH, FileUtils.getPath(this@SelectActivity, uri))
        intent.putExtra(VIDEO_TOTAL_DURATION, getMediaDuration(uri))
        startActivity(intent)
        finish()
    }

    /**
     * Creates a MediaPlayer only to read the length in milliseconds, and releases it at once so
     * the player is not held.
     */
    private fun getMediaDuration(uriOfFile: Uri): Long {
        val mp = MediaPlayer.create(this, uriOfFile)
        val duration = mp.duration.toLong()
        mp.release()
        return duration
    }
}
