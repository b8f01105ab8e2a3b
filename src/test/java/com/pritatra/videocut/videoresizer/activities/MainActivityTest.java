/*
 * Robolectric tests drive MainActivity through launch(), seeding media entries with
 * Device.addVideo and preferences with MyPreferenceHelper beforehand. Each test then reads views,
 * the next started intent, shown dialogs and stored counters. The studio list keeps only entries
 * whose path is under Video_Crop, ordered by the third addVideo argument from highest to lowest.
 * Preferences and dialog records from one launch carry into the next launch in the same test, and
 * the banner and rate-dialog tests depend on that.
 */
package com.pritatra.videocut.videoresizer.activities;

import static com.pritatra.videocut.videoresizer.Device.assertStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.pritatra.videocut.videoresizer.Device;
import com.pritatra.videocut.videoresizer.R;
import com.pritatra.videocut.videoresizer.utils.MyPreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() {
        // Runs before each test so every test starts from Device's reset state; the item counts
        // asserted below assume only that test's own entries.
        Device.reset();
    }

    private static MainActivity launch() {
        // setup() takes the activity through create, start and resume, and Device.idle() follows
        // so the callers' view checks come after that settling step.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.idle();
        return activity;
    }

    @Test
    public void studioListsTheCropsNewestFirstAndOpensThem() {
        Device.addVideo("/sdcard/Video_Crop/old.mp4", 1000, 100);
        Device.addVideo("/sdcard/Movies/other.mp4", 1000, 200);
        Device.addVideo("/sdcard/Video_Crop/new.mp4", 1000, 300);
        MainActivity activity = launch();
        RecyclerView list = activity.findViewById(R.id.rcv_list_my_studio);
        // Two of the three entries are under Video_Crop and the Movies one is left out, so the
        // count is 2.
        assertEquals(2, list.getAdapter().getItemCount());
        // When crops exist the placeholder card is INVISIBLE rather than GONE, and the see-more
        // link is shown.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.card_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_see_more).getVisibility());

        // Position 0 holds new.mp4, because its third value 300 is higher than old.mp4's 100:
        // newest first.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent play = Device.next(activity);
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("/sdcard/Video_Crop/new.mp4", play.getStringExtra("OUT_PATH"));

        activity.findViewById(R.id.txt_see_more).performClick();
        assertStarted(activity, SeeMoreActivity.class);
        // Get-started opens SelectActivity with showDialog set to true and also finishes this
        // screen.
        activity.findViewById(R.id.ln_get_started).performClick();
        Intent select = Device.next(activity);
        assertEquals(SelectActivity.class.getName(), select.getComponent().getClassName());
        assertTrue(select.getBooleanExtra("showDialog", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noCropsShowThePlaceholder() {
        Device.addVideo("/sdcard/Movies/other.mp4", 1000, 200);
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txt_see_more).getVisibility());

        // With the media provider registered as null, the second launch still shows the
        // placeholder, so a failed media query counts as having no crops.
        ShadowContentResolver.registerProviderInternal("media", null);
        assertEquals(View.VISIBLE, launch().findViewById(R.id.card_view).getVisibility());
    }

    @Test
    public void bannerShowsOnlyWithoutSubscription() {
        // STATUS NOT_SUB makes the activity add an AdView as the first child of bannerMain.
        MyPreferenceHelper.putStringValue("STATUS", "NOT_SUB", Device.app());
        ViewGroup banner = launch().findViewById(R.id.bannerMain);
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // SUB_PAID hides bannerStudio with GONE and adds no child to bannerMain.
        MyPreferenceHelper.putStringValue("STATUS", "SUB_PAID", Device.app());
        MainActivity paid = launch();
        assertEquals(View.GONE, paid.findViewById(R.id.bannerStudio).getVisibility());
        assertEquals(0, ((ViewGroup) paid.findViewById(R.id.bannerMain)).getChildCount());
    }

    @Test
    public void rateDialogOnTheFirstThreeLaunchesInListedCountriesOnly() {
        TelephonyManager phone = (TelephonyManager) Device.app().getSystemService(Context.TELEPHONY_SERVICE);
        // The first launch uses SIM country "us", and the second uses an empty country on a CDMA
        // phone; neither shows a rate dialog.
        shadowOf(phone).setSimCountryIso("us");
        launch();
        shadowOf(phone).setSimCountryIso("");
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        launch();
        assertEquals(0, rateDialogs());

        shadowOf(phone).setSimCountryIso("BD");
        // The loop variable only numbers the third and fourth launches; with country BD, just the
        // third of them shows a dialog.
        for (int launch = 3; launch <= 4; launch++) {
            launch();
        }
        // The count preference grows on every launch, including those with no dialog, so it
        // reaches 4 after four launches.
        assertEquals(4, MyPreferenceHelper.getIntValue("count", Device.app(), 0));
        assertEquals(1, rateDialogs());
    }

    /**
     * Counts only RateDialog instances among all dialogs shown so far in the test and ignores any
     * other dialog type.
     */
    private static int rateDialogs() {
        int count = 0;
        for (Object dialog : ShadowDialog.getShownDialogs()) {
            count += dialog instanceof RateDialog ? 1 : 0;
        }
        return count;
    }
}
