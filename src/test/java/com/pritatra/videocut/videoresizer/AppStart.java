/*
 * Each screen is built from the intent its predecessor started, so extras travel along the walk.
 * The walk stops at the first screen that starts nothing within eight seconds of main-looper time.
 * The printout then goes depth first through that screen's view tree.
 */
package com.pritatra.videocut.videoresizer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import media.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The README's start (not a test of the suite): Android's part only. It grants the permissions,
 * registers the media-store stand-in, launches the launcher activity the manifest names, follows
 * each screen the app starts, and prints the screen reached and what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Registered under the "media" authority, so MediaStore URIs resolve to this provider
        // during the walk.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            // setup takes the activity through create, start and resume with the started intent,
            // extras included.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            // Advances the main looper's clock by eight seconds, running any delayed posts due
            // within that span, such as a timed move to another screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            System.out.println("Started " + activity.getClass().getSimpleName());
            // getNextStartedActivity removes the intent it returns, and a null result, when the
            // screen started nothing, ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("The app shows " + activity.getClass().getSimpleName() + ":");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text takes priority over content description. A TextView with empty text falls back to
        // its description, and a view with neither prints nothing but is still descended into.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
