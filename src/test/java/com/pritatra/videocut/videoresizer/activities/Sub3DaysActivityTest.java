/*
 * Tests Sub3DaysActivity. The start-trial button does nothing until billing reports the FREE SKU
 * as owned; after that it stores STATUS SUB_TRIAL, sets IS_SUB_FREE and starts MainActivity. The
 * close image starts MainActivity and finishes right away, with no idle step needed.
 */
package com.pritatra.videocut.videoresizer.activities;

import static com.pritatra.videocut.videoresizer.Device.assertStarted;
import static com.pritatra.videocut.videoresizer.Device.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pritatra.videocut.videoresizer.Device;
import com.pritatra.videocut.videoresizer.R;
import com.pritatra.videocut.videoresizer.sub.helper.IabHelper;
import com.pritatra.videocut.videoresizer.utils.MyPreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Sub3DaysActivityTest {
    @Before
    public void setUp() {
        Device.reset();
    }

    @Test
    public void trialStartsOnlyWhenBillingSellsIt() {
        Sub3DaysActivity activity = Robolectric.buildActivity(Sub3DaysActivity.class).setup().get();
        Device.idle();
        activity.findViewById(R.id.txtStartTrial3Days).performClick();
        Device.idle();
        // With no owned SKU set after the reset, the trial click leaves the screen open and starts
        // nothing.
        assertFalse(activity.isFinishing());
        assertNull(Device.next(activity));

        IabHelper.setOwnedSkusForTest(Device.FREE);
        activity.findViewById(R.id.txtStartTrial3Days).performClick();
        Device.idle();
        // Once FREE is owned, the same click records the trial and moves on to MainActivity.
        assertEquals("SUB_TRIAL", pref("STATUS"));
        assertTrue(MyPreferenceHelper.getBooleanValue("IS_SUB_FREE", activity));
        assertStarted(activity, MainActivity.class);
    }

    @Test
    public void closeOpensTheMainScreen() {
        Sub3DaysActivity activity = Robolectric.buildActivity(Sub3DaysActivity.class).setup().get();
        // Close starts MainActivity right away.
        activity.findViewById(R.id.imgClose3Days).performClick();
        assertStarted(activity, MainActivity.class);
        assertTrue(activity.isFinishing());
    }
}
