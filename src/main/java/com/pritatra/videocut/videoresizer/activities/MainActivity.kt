/*
 * Home screen that shows, newest first and in a horizontal list, the shared media store videos
 * whose file path contains "Video_Crop", with links to the picker and see-more screens. Each
 * onResume re-runs the media query, so files saved while the screen was hidden appear. onCreate
 * picks between a banner ad and hiding the banner based on a stored status. On the first three
 * launches it shows RateDialog when the device country is in the comma-separated remote value
 * "countryRate". Tapping a listed video opens PlayVideoActivity with its path.
 */
package com.pritatra.videocut.videoresizer.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.pritatra.videocut.videoresizer.R
import com.pritatra.videocut.videoresizer.adapters.AdapterListVideoStudio
import com.pritatra.videocut.videoresizer.models.MyVideo
import com.pritatra.videocut.videoresizer.sub.RemoteConfigs
import com.pritatra.videocut.videoresizer.utils.AdsHelper
import com.pritatra.videocut.videoresizer.utils.MyPreferenceHelper
import com.google.android.gms.ads.AdView
import java.lang.reflect.InvocationTargetException

class MainActivity : AppCompatActivity(), ISelectedView {
    private var rcvListMyVideo: RecyclerView? = null

    internal var adViewMain: AdView? = null
    internal var countryRate: String = ""
    internal var countryCheck: Array<String> = arrayOf()
/**
 * Launch counter kept in preferences under "count" and raised by one on every onCreate.
 */
internal var count:Int=0

    init {
        countryCheck = countryRate.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
    }

    /**
     * Re-queries the media store on every read. A null cursor gives an empty list, and an error
     * while reading rows is printed while the rows read so far are still returned.
     */
    private val allVideoFile: List<MyVideo>
        get() {

            val myVideos = ArrayList<MyVideo>()

            val uriExternal = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            val projection = arrayOf(MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media._ID)
            val selection = MediaStore.Video.Media.DATA + " like ? "
            val selectionArgs = arrayOf("%Video_Crop%")
            val sortOrder = MediaStore.Video.Media.DATE_TAKEN + " DESC"
            val cursor = contentResolver.query(uriExternal, projection, selection, selectionArgs, sortOrder)
            if (cursor != null) {
                try {
                    // moveToFirst is only called when rows exist, so the do-while never reads from
                    // an empty cursor.
                    if (cursor.count != 0) {
                        cursor.moveToFirst()
                        do {
                            val myVideo = MyVideo()

                            val columnDataIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
                            val colTitleIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)
                            val colDurationIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)
                            val idCol = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)


                            val duration = cursor.getString(colDurationIndex)

                            val path = cursor.getString(columnDataIndex)
                            val title = cursor.getString(colTitleIndex)
                            val id = cursor.getString(idCol)
                            myVideo.duration = duration
                            myVideo.path = path
                            myVideo.name = title
                            myVideo.id = id


                            myVideos.add(myVideo)
                        } while (cursor.moveToNext())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // Closed after the try, so the cursor is released whether reading finished or threw.
            cursor?.close()
            return myVideos
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        try {

            if (MyPreferenceHelper.getStringValue("STATUS", this) == "SUB_TRIAL" && MyPreferenceHelper.getStringValue("STATUS", this) == "SUB_PAID" || MyPreferenceHelper.getStringValue("STATUS", this) == "NOT_SUB") {
                adViewMain = AdsHelper.loadBannerAds(this, findViewById<ViewGroup>(R.id.bannerMain), "YOUR_AD_UNIT_ID")
            } else {
                // When the status check fails, the studio banner container is hidden instead of
                // loading an ad.
                val bannerStudio = findViewById<RelativeLayout>(R.id.bannerStudio)
                bannerStudio.visibility = View.GONE
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }


        findViewById<View>(R.id.ln_get_started).setOnClickListener { view ->
            val intent = Intent(this@MainActivity, SelectActivity::class.java).putExtra("showDialog", true)
            this@MainActivity.startActivity(intent)
            // Finishing removes this screen from the back stack, so back from the next screen does
            // not return here.
            this@MainActivity.finish()
        }
        findViewById<View>(R.id.txt_see_more).setOnClickListener { view ->
            val intent = Intent(this@MainActivity, SeeMoreActivity::class.java)
            this@MainActivity.startActivity(intent)
            this@MainActivity.finish()
        }


        val manager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rcvListMyVideo = findViewById<RecyclerView>(R.id.rcv_list_my_studio)
        rcvListMyVideo!!.setLayoutManager(manager)
        val mFirebaseRemoteConfig = RemoteConfigs.getInstance()!!.config
        // Read on each onCreate, so it holds whatever config App has activated by then.
        countryRate = mFirebaseRemoteConfig.getString("countryRate")
        // dropLastWhile removes trailing empty pieces, so "pk,bd," gives ["pk","bd"]. Entries must
        // be lowercase two-letter codes to match, because getDeviceCountryCode returns lowercase
        // and the comparison is case-sensitive.
        countryCheck = countryRate.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
// Reads the stored counter, adds one and saves it, so a fresh install records 1 on its first
// launch.
count=MyPreferenceHelper.getIntValue("count",this,0)
count+=1
        MyPreferenceHelper.putIntValue("count",count,this)
        // Stored values 1, 2 and 3 pass; from the fourth launch on, the rate check is skipped.
        if(MyPreferenceHelper.getIntValue("count",this,0)<=3){
        // Each matching entry shows its own dialog, so a code listed twice shows two dialogs.
        for (i in countryCheck.indices) {
            if (getDeviceCountryCode(this) == countryCheck[i]) {
                RateDialog(this).show()

            }
        }
}

    }

    /**
     * Takes the first source that yields exactly two characters, in this order: SIM country, then
     * the CDMA property or the network country depending on phone type, then the first configured
     * locale. If none does, it returns "us". Example: with no SIM, a GSM phone type and network
     * country "IN", it returns "in".
     */
    private fun getDeviceCountryCode(context: Context): String {
        var countryCode: String?

        // try to get country code from TelephonyManager service
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // query first getSimCountryIso()
        countryCode = tm.simCountryIso
        if (countryCode != null && countryCode.length == 2) {
            return countryCode.toLowerCase()
        }

        if (tm.phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
            // special case for CDMA Devices
            countryCode = cdmaCountryIso
        } else {
            // for 3G devices (with SIM) query getNetworkCountryIso()
            countryCode = tm.networkCountryIso
        }

        // The CDMA result is upper case, so it is lowercased like the others, turning "PK" into
        // "pk".
        if (countryCode != null && countryCode.length == 2) {
            return countryCode.toLowerCase()
        }

        // Configuration.locales exists only from API 24; older versions read the single locale
        // field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            countryCode = context.resources.configuration.locales.get(0).country
        } else {
            countryCode = context.resources.configuration.locale.country
        }

        return if (countryCode != null && countryCode.length == 2) {
            countryCode.toLowerCase()
        } else "us"
        // general fallback to "us"
    }

    /**
     * Try to get country code via undocumented API. Working for CDMA Devices
     */
    @get:SuppressLint("PrivateApi")
    private val cdmaCountryIso: String?
        get() {
            // Reads the "ro.cdma.home.operator.numeric" system property by reflection and parses
            // its first three digits. Only 410, 470 and 621 map to a code. Other values, values too
            // short or not numeric, and caught reflection or null failures give null.
            var result: String? = null

            // SystemProperties is a hidden class reached through reflection. invoke passes the
            // class object as receiver, which a static method ignores.
            try {
                val c = Class.forName("android.os.SystemProperties")
                val get = c.getMethod("get", String::class.java)
                val homeOperator = get.invoke(c, "ro.cdma.home.operator.numeric") as String
                val mcc = Integer.parseInt(homeOperator.substring(0, 3))
                if (mcc == 410) {
                    result = "PK"
                } else if (mcc == 470) {
                    result = "BD"
                } else if (mcc == 621) {
                    result = "NG"
                }
            } catch (ex: ClassNotFoundException) {
            } catch (ex: NoSuchMethodException) {
            } catch (ex: IllegalAccessException) {
            } catch (ex: InvocationTargetException) {
            } catch (ex: NullPointerException) {
            } catch (ex: IndexOutOfBoundsException) {
            } catch (ex: NumberFormatException) {
            }

            return result
        }


    /**
     * These callbacks are required by ISelectedView but do nothing here, because onResume builds
     * the list directly.
     */
    override fun onDeleteVideo(path: String) {

    }

    override fun onShowListVideo(arrayList: ArrayList<MyVideo>) {

    }


    override fun onShowListVideoFail(mess: String) {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the banner created in onCreate; adViewMain stays null when no ad was loaded.
        if (adViewMain != null) adViewMain!!.destroy()
    }

    /**
     * Only the path is passed on; duration is not used.
     */
    override fun onSelectVideo(path: String, duration: Long) {
        val intent = Intent(this, PlayVideoActivity::class.java)
        intent.putExtra("OUT_PATH", path)
        startActivity(intent)
    }



    override fun onResume() {
        super.onResume()
        val list: List<MyVideo>
        list = allVideoFile

        // An empty result shows the placeholder card and hides the see-more link. Otherwise a new
        // adapter, with this activity as selection callback, replaces the previous one.
        if (list.size < 1) {
            val cardView = findViewById<ImageView>(R.id.card_view)
            cardView.visibility = View.VISIBLE
            findViewById<View>(R.id.txt_see_more).setVisibility(View.GONE)

        } else {
            val cardView = findViewById<ImageView>(R.id.card_view)
            // INVISIBLE keeps the card's layout space while it is hidden.
            cardView.visibility = View.INVISIBLE
            findViewById<View>(R.id.txt_see_more).setVisibility(View.VISIBLE)
            val studio = AdapterListVideoStudio(this, list, this)
            rcvListMyVideo!!.adapter = studio
        }

    }

    companion object {

        /**
         * Intent extra keys exposed for other screens; this file does not read them.
         */
        val EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH"
        val VIDEO_TOTAL_DURATION = "VIDEO_TOTAL_DURATION"

    }
}
