/*
 * Static helpers the tests call to shape the device before opening a screen: reset and grantAll
 * first, then addVideo for media-store rows, media for what the media framework reports, and
 * makeVideo for a real file. After acting, tests advance the main looper with idle, idleFor or
 * idleUntilFinishing and inspect results with next, assertStarted, pref and logged. makeVideo and
 * frameSize run ffmpeg and ffprobe found through the PATH.
 */
package com.pritatra.videocut.videoresizer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.pritatra.videocut.videoresizer.sub.helper.IabHelper;
import com.pritatra.videocut.videoresizer.utils.MyPreferenceHelper;

import media.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

/** The device's part for the tests: permissions, media-store rows, media info, sample videos. */
public final class Device {
    /**
     * The product ids AppTest expects the remote config defaults to serve for "paid" and "free".
     */
    public static final String PAID = "sub_paid_weekly";
    public static final String FREE = "sub_trial_weekly";

    private Device() {
    }

    /** A new device: the media store registered and empty, billing owning nothing. */
    public static void reset() {
        // Each call registers a new provider instance under the "media" authority, replacing the
        // one from an earlier test.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        IabHelper.setOwnedSkusForTest();
    }

    public static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    public static Uri addVideo(String path, long durationMs, long dateTaken) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, path);
        // The title is the file's name, so "/x/in.mp4" lists as "in.mp4".
        row.put(MediaStore.Video.Media.TITLE, new File(path).getName());
        row.put(MediaStore.Video.Media.DURATION, durationMs);
        // dateTaken sets the order of a newest-first query, with the larger value listed first.
        row.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
    }

    /** What the device's media framework reports for path. */
    public static void media(String path, int width, int height, int rotation, int durationMs) {
        // Values are registered as strings, the form extractMetadata returns them in.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        // Rotation is kept apart from width and height, so a rotated file can report its unrotated
        // 640 by 360 with a rotation of 90.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "" + rotation);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        // MediaPlayer gets the same duration and a zero preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** A one-second test video of that size, made with ffmpeg. */
    public static String makeVideo(File dir, String name, String size) throws Exception {
        File file = new File(dir, name);
        // Uses lavfi's testsrc pattern at the given size, for example "640x360", at 15 frames per
        // second for one second. -y overwrites an existing file.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=15:duration=1",
                "-pix_fmt", "yuv420p", file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    public static String frameSize(String path) throws Exception {
        // Prints only the first video stream's width and height, joined by x with no section
        // prefix, giving "640x360". trim drops the trailing newline.
        return run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height",
                "-of", "csv=s=x:p=0", path).trim();
    }

    private static String run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // stderr is merged into stdout and read to the end before waitFor, so the process cannot
        // stall on a full output pipe.
        String output = new String(process.getInputStream().readAllBytes());
        // A nonzero exit fails the test, with the tool's output as the message.
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main thread until the activity finishes, for work that ends off it. */
    public static void idleUntilFinishing(Activity activity) throws InterruptedException {
        // At most 600 rounds of 50 ms, about 30 seconds of real time. Sleeping lets the background
        // work progress, and each idle runs what it posted to the main thread. A screen that never
        // finishes simply ends the wait without failing.
        for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Whether the analytics stand-in logged that event. */
    public static boolean logged(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // The trailing space matches whole event names, so "buyFree" does not match a line
            // starting "buyFreeSuccess3Days ".
            if (item.msg.startsWith(event + " ")) {
                return true;
            }
        }
        return false;
    }

    public static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static String pref(String key) {
        return MyPreferenceHelper.getStringValue(key, RuntimeEnvironment.getApplication());
    }

    public static Intent next(Activity activity) {
        // Each call removes the intent it returns, so a second call sees the next one or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void assertStarted(Activity activity, Class<?> expected) {
        Intent intent = next(activity);
        // When no activity was started the actual value is null, so the failure shows the expected
        // class against null.
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
    }
}
