/*
 * Tests SeeMoreActivity, which lists the same Video_Crop entries as the main studio, newest first,
 * in a three-column grid. A tapped item opens PlayVideoActivity with its path and no CROP extra.
 * The banner container gets an AdView for STATUS NOT_SUB and is GONE for SUB_TRIAL, and the back
 * button starts MainActivity.
 */
package com.pritatra.videocut.videoresizer.activities;

import static com.pritatra.videocut.videoresizer.Device.assertStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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

@RunWith(RobolectricTestRunner.class)
public class SeeMoreActivityTest {
    @Before
    public void setUp() {
        // Resets Device before each test so the grid count covers only this test's entries.
        Device.reset();
    }

    private static SeeMoreActivity open() {
        SeeMoreActivity activity = Robolectric.buildActivity(SeeMoreActivity.class).setup().get();
        Device.idle();
        return activity;
    }

    @Test
    public void everyCropInAGridOpensInThePlayer() {
        Device.addVideo("/sdcard/Video_Crop/old.mp4", 1000, 100);
        // This Movies entry is outside Video_Crop and must not appear, which leaves 2 items.
        Device.addVideo("/sdcard/Movies/other.mp4", 1000, 200);
        Device.addVideo("/sdcard/Video_Crop/new.mp4", 1000, 300);
        MyPreferenceHelper.putStringValue("STATUS", "NOT_SUB", Device.app());
        SeeMoreActivity activity = open();
        assertTrue(((ViewGroup) activity.findViewById(R.id.studio_ads)).getChildAt(0) instanceof AdView);
        RecyclerView grid = activity.findViewById(R.id.rcv_list_my_video_seemore);
        // The grid uses three columns.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, grid.getAdapter().getItemCount());

        // Position 1 is old.mp4 (third value 100), placed after new.mp4 (300).
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent play = Device.next(activity);
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("/sdcard/Video_Crop/old.mp4", play.getStringExtra("OUT_PATH"));
        // Without CROP the player skips its after-crop rating and ad logic.
        assertNull(play.getStringExtra("CROP"));

        activity.findViewById(R.id.img_back_selected).performClick();
        assertStarted(activity, MainActivity.class);
    }

    @Test
    public void subscribersSeeNoBanner() {
        // A trial subscription hides the banner container entirely with GONE.
        MyPreferenceHelper.putStringValue("STATUS", "SUB_TRIAL", Device.app());
        assertEquals(View.GONE, open().findViewById(R.id.studio_ads).getVisibility());
    }
}
