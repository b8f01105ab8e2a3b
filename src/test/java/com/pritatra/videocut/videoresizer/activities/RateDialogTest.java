/*
 * Tests RateDialog on a bare Activity. rate() shows the dialog, sets the star value, clicks the
 * rating button and lets 500 ms pass; the test then checks the RATE preference, the next started
 * intent, the latest toast and whether the dialog closed. Four stars open the store listing, three
 * stars only show a thank-you toast, and both cases store RATE as true and dismiss the dialog.
 */
package com.pritatra.videocut.videoresizer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.AppCompatRatingBar;

import com.pritatra.videocut.videoresizer.Device;
import com.pritatra.videocut.videoresizer.R;
import com.pritatra.videocut.videoresizer.utils.MyPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {
    /**
     * JUnit makes a new test instance per method, so each test gets its own freshly set-up
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private RateDialog rate(float stars) {
        RateDialog dialog = new RateDialog(activity);
        dialog.show();
        ((AppCompatRatingBar) dialog.findViewById(R.id.ratingBar)).setRating(stars);
        dialog.findViewById(R.id.btnRating).performClick();
        // The assertions expect the dialog's response to the click to have happened within this
        // 500 ms.
        Device.idleFor(500);
        return dialog;
    }

    @Test
    public void fourStarsOpenTheStoreListing() {
        RateDialog dialog = rate(4);
        assertTrue(MyPreferenceHelper.getBooleanValue("RATE", activity));
        Intent store = Device.next(activity);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.pritatra.videocut.videoresizer", store.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void fewerStarsOnlyThank() {
        RateDialog dialog = rate(3);
        assertTrue(MyPreferenceHelper.getBooleanValue("RATE", activity));
        assertEquals("Thanks for rating our app!", ShadowToast.getTextOfLatestToast());
        // Below four stars nothing is started.
        assertNull(Device.next(activity));
        assertFalse(dialog.isShowing());
    }
}
