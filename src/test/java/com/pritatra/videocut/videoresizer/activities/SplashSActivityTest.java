/*
 * Tests SplashSActivity's permission gate for storage read, storage write and camera. When all
 * three are already granted it goes straight to SubMainActivity and finishes. Otherwise it
 * requests all three and waits. In the result callback, a single denial closes the screen with
 * nothing started, and all three granted start SubMainActivity.
 */
package com.pritatra.videocut.videoresizer.activities;

import static com.pritatra.videocut.videoresizer.Device.assertStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.pritatra.videocut.videoresizer.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashSActivityTest {
    /**
     * The order matters: assertArrayEquals compares the requested array element by element.
     */
    private static final String[] ALL = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    @Test
    public void grantedPermissionsLeadToTheSubscriptionCheck() {
        Device.grantAll();
        SplashSActivity splash = Robolectric.buildActivity(SplashSActivity.class).setup().get();
        assertStarted(splash, SubMainActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void askedPermissionsGrantedGoOnAndAnyRefusedCloses() {
        SplashSActivity splash = Robolectric.buildActivity(SplashSActivity.class).setup().get();
        // Nothing is granted, so all three are requested at once and the screen stays open.
        assertArrayEquals(ALL, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        // The permission request also shows up as the next started intent, with the
        // REQUEST_PERMISSIONS action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", Device.next(splash).getAction());
        assertFalse(splash.isFinishing());
        int granted = PackageManager.PERMISSION_GRANTED;

        // With request code 631, one PERMISSION_DENIED among the results is enough to finish
        // without starting anything.
        splash.onRequestPermissionsResult(631, ALL, new int[]{granted, PackageManager.PERMISSION_DENIED, granted});
        assertTrue(splash.isFinishing());
        assertNull(Device.next(splash));

        SplashSActivity again = Robolectric.buildActivity(SplashSActivity.class).setup().get();
        // A new splash receiving three grants in the callback goes on to SubMainActivity.
        again.onRequestPermissionsResult(631, ALL, new int[]{granted, granted, granted});
        assertStarted(again, SubMainActivity.class);
    }
}
