/*
 * Tests SubMainActivity, which checks owned subscriptions when opened through check(). FREE stores
 * SUB_TRIAL and PAID stores SUB_PAID, each going on to MainActivity and finishing. With nothing
 * owned it stores NOT_SUB and shows the plan screen, or the purchase-only screen once IS_SUB_FREE
 * is set. Plan rows toggle the radio icons and the purchase text style, and the buy button takes
 * the paid or trial path depending on the chosen plan. The close image appears 7 seconds after
 * opening.
 */
package com.pritatra.videocut.videoresizer.activities;

import static com.pritatra.videocut.videoresizer.Device.assertStarted;
import static com.pritatra.videocut.videoresizer.Device.logged;
import static com.pritatra.videocut.videoresizer.Device.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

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
public class SubMainActivityTest {
    @Before
    public void setUp() {
        Device.reset();
    }

    private SubMainActivity check() {
        SubMainActivity activity = Robolectric.buildActivity(SubMainActivity.class).setup().get();
        Device.idle();
        return activity;
    }

    @Test
    public void unpaidAccountGetsTheSubscriptionScreen() {
        SubMainActivity activity = check();
        // With nothing owned, STATUS is written as NOT_SUB, the plan layout is shown and nothing
        // is started.
        assertEquals("NOT_SUB", pref("STATUS"));
        assertNotNull(activity.findViewById(R.id.rlSubMain));
        assertNull(Device.next(activity));
    }

    @Test
    public void ownedSubscriptionsAreRecordedAndGoToTheMainScreen() {
        IabHelper.setOwnedSkusForTest(Device.FREE);
        SubMainActivity trial = check();
        assertEquals("SUB_TRIAL", pref("STATUS"));
        assertStarted(trial, MainActivity.class);
        assertTrue(trial.isFinishing());

        IabHelper.setOwnedSkusForTest(Device.PAID);
        // Each check() builds a new activity, so this second check reads the PAID ownership set
        // just before it.
        assertStarted(check(), MainActivity.class);
        assertEquals("SUB_PAID", pref("STATUS"));
    }

    @Test
    public void endedFreeTrialGetsThePurchaseOnlyScreen() {
        MyPreferenceHelper.putBooleanValue("IS_SUB_FREE", true, Device.app());
        SubMainActivity activity = check();
        assertNotNull(activity.findViewById(R.id.rlSubMainPurchase));
        // After a used trial the plan layout is not present at all, only the purchase-only layout.
        assertNull(activity.findViewById(R.id.rlSubMain));
        assertTrue(logged("showSubPurchase"));
        activity.findViewById(R.id.rlSubMainPurchase).performClick();
        Device.idle();
        // With no owned SKU, the purchase click ends in the logged paidFailMain.
        assertTrue(logged("paidFailMain"));
    }

    @Test
    public void chosenPlanIsShownAndItsPurchaseLaunched() {
        SubMainActivity activity = check();
        TextView purchase = activity.findViewById(R.id.textPurchase);
        // Choosing the buy-now row turns on rad1 and turns off rad2, and makes the purchase text
        // #CE3D1B and bold.
        activity.findViewById(R.id.lnBuyNow).performClick();
        assertEquals(R.drawable.ic_radio_on, drawable(activity, R.id.rad1));
        assertEquals(R.drawable.ic_radio_off, drawable(activity, R.id.rad2));
        assertEquals(Color.parseColor("#CE3D1B"), purchase.getCurrentTextColor());
        assertEquals(Typeface.BOLD, purchase.getTypeface().getStyle() & Typeface.BOLD);

        activity.findViewById(R.id.rlSubMain).performClick();
        Device.idle();
        assertTrue(logged("paidFailMain"));
        // A failed paid purchase keeps STATUS at NOT_SUB and keeps the screen open.
        assertEquals("NOT_SUB", pref("STATUS"));
        assertFalse(activity.isFinishing());

        // The trial row switches the radios and greys the purchase text, and a click with FREE
        // owned then takes the trial path.
        activity.findViewById(R.id.lnTrial).performClick();
        assertEquals(R.drawable.ic_radio_on, drawable(activity, R.id.rad2));
        assertEquals(Color.parseColor("#575757"), purchase.getCurrentTextColor());
        IabHelper.setOwnedSkusForTest(Device.FREE);
        activity.findViewById(R.id.rlSubMain).performClick();
        Device.idle();
        assertEquals("SUB_TRIAL", pref("STATUS"));
        assertTrue(MyPreferenceHelper.getBooleanValue("IS_SUB_FREE", activity));
        assertTrue(logged("buyFreeSuccessMain"));
        assertStarted(activity, MainActivity.class);
    }

    @Test
    public void closeShowsAfterSevenSecondsAndOpensTheTrialOfferWhileBackOpensMain() {
        SubMainActivity activity = check();
        View close = activity.findViewById(R.id.imgCancel);
        Device.idleFor(6000);
        // At 6000 ms the close image is still INVISIBLE, and at 7000 ms it is VISIBLE, so it
        // appears somewhere in that last second.
        assertEquals(View.INVISIBLE, close.getVisibility());
        Device.idleFor(1000);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        // Close opens the three-day trial offer, while back goes to MainActivity instead.
        assertStarted(activity, Sub3DaysActivity.class);
        assertTrue(logged("clickCloseMain"));

        activity.onBackPressed();
        assertStarted(activity, MainActivity.class);
    }

    /**
     * Returns the resource id the image view's drawable was created from, for comparing radio
     * icons.
     */
    private static int drawable(SubMainActivity activity, int id) {
        return shadowOf(((AppCompatImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
