/*
 * Tests PlayVideoActivity opened on a file path passed in OUT_PATH, with metadata registered by
 * Device.media giving that file 65000 ms. play(false) is a plain open: the player loops, pause and
 * seek work, sharing goes through the FileProvider URI, and back finishes without starting
 * anything. play(true) adds the after-crop extras, and then the COUNT_SUCCESS and RATE preferences
 * choose between a RateDialog, an interstitial or neither.
 */
package com.pritatra.videocut.videoresizer.activities;

import static com.pritatra.videocut.videoresizer.Device.assertStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.pritatra.videocut.videoresizer.Device;
import com.pritatra.videocut.videoresizer.R;
import com.pritatra.videocut.videoresizer.utils.MyPreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoActivityTest {
    /**
     * The title view must show this exact name, and the share URI must end with it.
     */
    private static final String NAME = "VID_CROP_20260101_120000.mp4";
    private String out;

    @Before
    public void setUp() {
        // Built under the external storage directory so the path maps to the FileProvider's
        // Video_Crop segment in the share URI.
        out = Environment.getExternalStorageDirectory() + "/Video_Crop/" + NAME;
    }

    private PlayVideoActivity play(boolean afterCrop) {
        // The 65000 ms duration is what the total-time view formats as 1:05.
        Device.media(out, 320, 180, 0, 65000);
        Intent intent = new Intent(Device.app(), PlayVideoActivity.class).putExtra("OUT_PATH", out);
        if (afterCrop) {
            // Both extras are always set together here, so these tests don't separate their
            // effects.
            intent.putExtra("fromCrop", "fromCrop").putExtra("CROP", "CROP");
        }
        PlayVideoActivity activity = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        Device.idle();
        return activity;
    }

    @Test
    public void cropLoopsWithItsNameTimesControlsAndShare() {
        PlayVideoActivity activity = play(false);
        assertEquals(NAME, ((TextView) activity.findViewById(R.id.txt_name_video_play)).getText());
        // 65000 ms is 1 minute 5 seconds, shown without hour or leading zero as "1:05".
        assertEquals("1:05", ((TextView) activity.findViewById(R.id.txt_total_time_video_play)).getText());
        VideoView video = activity.findViewById(R.id.video_view_play_video);
        assertEquals(out, shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        MediaPlayer player = new MediaPlayer();
        // Passing a fresh MediaPlayer to the captured prepared listener shows that the activity
        // turns on looping in onPrepared.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping());

        activity.findViewById(R.id.rll_btn_control_video_play).performClick();
        assertFalse(video.isPlaying());
        ImageView control = activity.findViewById(R.id.img_control_video_play);
        assertEquals(R.drawable.ic_play, shadowOf(control.getDrawable()).getCreatedFromResId());
        // A user-driven progress change to 500 seeks the video to 500.
        activity.onProgressChanged((SeekBar) activity.findViewById(R.id.seek_bar_video_play), 500, true);
        assertEquals(500, video.getCurrentPosition());

        activity.findViewById(R.id.img_share_video).performClick();
        Intent chooser = Device.next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        // The shared stream is a content URI under the app's fileprovider authority, not a file
        // path.
        assertEquals("content://com.pritatra.videocut.videoresizer.fileprovider/Video_Crop/" + NAME, share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // After a plain open, back finishes the activity and starts nothing.
        assertNull(Device.next(activity));
    }

    @Test
    public void afterACropEveryFifthAsksForARatingUnlessRatedElseAnAdShows() {
        // With COUNT_SUCCESS at 5 and RATE unset, opening after a crop shows a RateDialog, and
        // back then starts MainActivity.
        MyPreferenceHelper.putIntValue("COUNT_SUCCESS", 5, Device.app());
        PlayVideoActivity fifth = play(true);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        fifth.onBackPressed();
        assertStarted(fifth, MainActivity.class);

        MyPreferenceHelper.putBooleanValue("RATE", true, Device.app());
        // Clearing the dialog record means a null latest dialog refers only to the next launch.
        ShadowDialog.reset();
        play(true);
        assertNull(ShadowDialog.getLatestDialog());
        // InterstitialAd.show() logs under this tag, so the log count equals the number of
        // interstitials shown; at count 5 with RATE set there is none.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());

        MyPreferenceHelper.putIntValue("COUNT_SUCCESS", 6, Device.app());
        play(true);
        // At count 6 exactly one interstitial is shown and no dialog appears.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
