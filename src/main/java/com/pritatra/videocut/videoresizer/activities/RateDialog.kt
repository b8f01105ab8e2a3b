/*
 * Rating prompt the user cannot cancel. Its single button first records "RATE" as true in
 * preferences. It then sends the user to this app's Play Store page when the bar shows four stars
 * or more, and otherwise shows a thank-you toast and closes.
 */
package com.pritatra.videocut.videoresizer.activities

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.AppCompatRatingBar
import android.view.View
import android.view.Window
import android.widget.Toast
import com.pritatra.videocut.videoresizer.R
import com.pritatra.videocut.videoresizer.utils.MyPreferenceHelper

class RateDialog(internal var context: Context) : Dialog(context, R.style.DialogCustomTheme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, which installs the window decor.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val li = layoutInflater
        // Back presses and outside taps cannot close the dialog; only the button does.
        setCancelable(false)
        setContentView(li.inflate(R.layout.dialog_rate, null))
        findViewById<View>(R.id.btnRating).setOnClickListener { v ->
            MyPreferenceHelper.putBooleanValue("RATE", true, context)
            val ratingBar = findViewById<AppCompatRatingBar>(R.id.ratingBar)
            // A rating of 4.0 or 4.5 opens the store, while 3.5 shows the toast.
            if (ratingBar.rating >= 4) {
                val appPackageName = context.packageName // getPackageName() from Context or Activity object
                try {
                    context.startActivity(
                            Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=$appPackageName")
                            )
                    )
                } catch (anfe: ActivityNotFoundException) {
                    // Reached when no app handles the market scheme, so the same page opens in a
                    // browser instead.
                    context.startActivity(
                            Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                            )
                    )
                }

                // Dismisses half a second after launching the store page, on the thread that
                // handled the click.
                Handler().postDelayed({ dismiss() }, 500)
            } else {
                Toast.makeText(context, "Thanks for rating our app!", Toast.LENGTH_SHORT).show()
                dismiss()
            }
            Handler().postDelayed({ dismiss() }, 500)
        }
    }
}
