/*
 * Drives CropVideoActivity against a real one-second 640x360 file made by ffmpeg, with the media
 * framework told the same size and a 1000 ms duration. Tests open the screen through open and pick
 * ratios either by tapping the ratio list or by posting a MessageEvent with the preset text. They
 * save through save, which waits for the crop to end and returns the OUT_PATH of the started
 * player screen. Output sizes are checked on the written file with ffprobe, and private frame
 * fields are read by reflection.
 */
package com.pritatra.videocut.videoresizer.activities;

import static com.pritatra.videocut.videoresizer.Device.media;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pritatra.videocut.videoresizer.Device;
import com.pritatra.videocut.videoresizer.R;
import com.pritatra.videocut.videoresizer.models.MessageEvent;
import com.pritatra.videocut.videoresizer.utils.MyPreferenceHelper;

import net.vrgsoft.videcrop.cropview.window.CropVideoView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CropVideoActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private String video;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so media-store rows and owned products do not carry over between
        // tests.
        Device.reset();
        video = Device.makeVideo(folder.getRoot(), "in.mp4", "640x360");
        // Rotation 0 and duration 1000 agree with the one-second file ffmpeg just wrote.
        media(video, 640, 360, 0, 1000);
    }

    private static CropVideoActivity open(String path) {
        // The duration extra is a long of 1000 ms, matching the registered media.
        Intent intent = new Intent(Device.app(), CropVideoActivity.class)
                .putExtra("EXTRA_VIDEO_PATH", path).putExtra("VIDEO_TOTAL_DURATION", 1000L);
        CropVideoActivity activity = Robolectric.buildActivity(CropVideoActivity.class, intent).setup().get();
        Device.idle();
        return activity;
    }

    private static float field(CropVideoActivity activity, String name) throws Exception {
        Field field = CropVideoActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        // getFloat needs the named field to be a float; width and height hold the frame size the
        // presets set.
        return field.getFloat(activity);
    }

    private static String cropAndSave(CropVideoActivity activity, String preset) throws Exception {
        activity.onMessageEvent(new MessageEvent(preset));
        return save(activity);
    }

    private static String save(CropVideoActivity activity) throws Exception {
        activity.findViewById(R.id.txt_save).performClick();
        // The cover is already visible on the tap itself, before any idling.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fr_cover).getVisibility());
        Device.idle();
        // One idle lets the screen post its progress dialog, which is showing while the crop runs.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Device.idleFor(1000);
        // The crop ends off the main thread, so the wait runs until the screen finishes. A failed
        // crop also finishes, but leaves no started intent, so the result is null.
        Device.idleUntilFinishing(activity);
        Intent play = Device.next(activity);
        return play == null ? null : play.getStringExtra("OUT_PATH");
    }

    private static void touch(View view, int action, float x, float y) {
        // Coordinates are in the view's own space, as dispatchTouchEvent receives them; down time
        // and meta state are 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void cropScreenPlaysAndSetsTheFrameFromTheRatioListAndByTouch() throws Exception {
        CropVideoActivity activity = open(video);
        ImageView play = activity.findViewById(R.id.img_play);
        // The pause icon right after opening shows that playback started without a tap.
        assertEquals(R.drawable.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        // 1000 ms formats as "0:01" through the whole-second timer text.
        assertEquals("0:01", ((TextView) activity.findViewById(R.id.txt_max_time)).getText());
        Device.idleFor(400);
        // After 400 ms of looper time, the seek bar's max equals the 1000 ms duration.
        assertEquals(1000, ((SeekBar) activity.findViewById(R.id.sb_video)).getMax());
        play.performClick();
        assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());

        CropVideoView view = activity.findViewById(R.id.cropVideoView);
        RecyclerView ratios = activity.findViewById(R.id.rv_bottom_size);
        // Position 4 holds the 16:9 entry, and tapping it frames the whole 640x360 video because
        // the video is itself 16:9.
        ratios.findViewHolderForAdapterPosition(4).itemView.performClick();
        Device.idle();
        TextView title = ratios.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.title_bottom_size);
        TextView custom = ratios.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title_bottom_size);
        assertEquals("16:9", title.getText());
        // The selected entry's title turns #ff4b38, while the custom entry at position 0 stays
        // white.
        assertEquals(Color.parseColor("#ff4b38"), title.getCurrentTextColor());
        assertEquals(Color.WHITE, custom.getCurrentTextColor());
        assertEquals(new Rect(0, 0, 640, 360), view.getCropRect());

        // After position 0 is selected, a drag from the centre (320,180) to (200,100) leaves a
        // 400x200 frame at the corner, while the resolution label reads "200:100".
        ratios.findViewHolderForAdapterPosition(0).itemView.performClick();
        touch(view, MotionEvent.ACTION_DOWN, 320, 180);
        touch(view, MotionEvent.ACTION_MOVE, 200, 100);
        touch(view, MotionEvent.ACTION_UP, 200, 100);
        TextView resolution = activity.findViewById(R.id.txt_resolution);
        assertEquals(View.VISIBLE, resolution.getVisibility());
        assertEquals("200:100", resolution.getText());
        assertEquals(new Rect(0, 0, 400, 200), view.getCropRect());
        // The saved file's frame matches the dragged 400x200 rect.
        assertEquals("400x200", Device.frameSize(save(activity)));
    }

    @Test
    public void presetsFrameWideAndTallViewsInTheirRatio() throws Exception {
        CropVideoActivity activity = open(video);
        CropVideoView view = activity.findViewById(R.id.cropVideoView);
        // Two landscape and two portrait view sizes, each laid out before every preset runs.
        for (int[] size : new int[][]{{960, 540}, {540, 960}, {800, 600}, {600, 800}}) {
            view.layout(0, 0, size[0], size[1]);
            for (String preset : Arrays.asList("1:1", "9:16", "16:9", "2:3", "3:2", "3:4", "4:3")) {
                activity.onMessageEvent(new MessageEvent(preset));
                float width = field(activity, "width"), height = field(activity, "height");
                String[] ratio = preset.split(":");
                // Width and height stay in the preset's ratio; for 3:2, width*2 equals height*3
                // within 0.01.
                assertEquals(preset, width * Integer.parseInt(ratio[1]), height * Integer.parseInt(ratio[0]), 0.01);
                // The frame fills one side of the view exactly and stays inside the other. A 1:1
                // preset in a 960x540 view gives 540x540, so max(0.5625, 1) is 1.
                assertEquals(preset, 1, Math.max(width / size[0], height / size[1]), 0.0001);
            }
        }
    }

    @Test
    public void commandCropsTheFrameAtItsCornerInto15FpsMpeg4() {
        // Arguments go start, duration, input, output, then width, height, x and y, as the crop
        // filter text below shows.
        String[] args = open(video).makeCommand("0", "1000", "/in.mp4", "/out.mp4", "240", "180", "40", "8");
        // -ss and -t sit before -i, so ffmpeg applies them to the input /in.mp4.
        assertEquals(Arrays.asList("-y", "-ss", "0", "-t", "1000", "-i", "/in.mp4"), Arrays.asList(args).subList(0, 7));
        assertEquals("crop=w=240:h=180:x=40:y=8", args[Arrays.asList(args).indexOf("-vf") + 1]);
        assertEquals("15", args[Arrays.asList(args).indexOf("-r") + 1]);
        assertEquals("mpeg4", args[Arrays.asList(args).indexOf("-vcodec") + 1]);
        // The output path is the final argument.
        assertEquals("/out.mp4", args[args.length - 1]);
    }

    @Test
    public void wxhDialogAppliesTheEnteredOrTheStoredSizeAndSavesIt() throws Exception {
        CropVideoActivity activity = open(video);
        CropVideoView view = activity.findViewById(R.id.cropVideoView);
        TextView resolution = activity.findViewById(R.id.txt_resolution);
        // Each step gives a width, a height and a button. An empty height with OK leaves label and
        // frame unchanged, as does Cancel; only the full 300x200 with OK applies.
        String[][] steps = {{"400", "", "OK"}, {"500", "100", "Cancel"}, {"300", "200", "OK"}};
        // The label reads "1920 x 1080" until a size is applied, then the applied size as "W x H"
        // with spaces.
        String[] labels = {"1920 x 1080", "1920 x 1080", "300 x 200"};
        // 300x200 is 3:2, which fitted to the 360-pixel height is 540 wide, centred with
        // (640-540)/2 = 50 on each side.
        Rect[] frames = {new Rect(0, 0, 640, 360), new Rect(0, 0, 640, 360), new Rect(50, 0, 590, 360)};
        for (int i = 0; i < steps.length; i++) {
            activity.onMessageEvent(new MessageEvent("WxH"));
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            ((EditText) dialog.findViewById(R.id.edt_width)).setText(steps[i][0]);
            ((EditText) dialog.findViewById(R.id.edt_height)).setText(steps[i][1]);
            dialog.findViewById(steps[i][2].equals("OK") ? R.id.btn_oka : R.id.btn_cancela).performClick();
            assertEquals(labels[i], resolution.getText());
            assertEquals(frames[i], view.getCropRect());
        }
        // The stored size is the last applied one, 300 by 200.
        assertEquals(300, MyPreferenceHelper.getIntValue("videoWidth", activity, 0));
        assertEquals(200, MyPreferenceHelper.getIntValue("videoHeight", activity, 0));
        // The saved file has the frame's 540x360, not the entered 300x200.
        assertEquals("540x360", Device.frameSize(save(activity)));
    }

    @Test
    public void saveWritesTheChosenFrameAndOpensThePlayer() throws Exception {
        CropVideoActivity activity = open(video);
        // 4:3 fitted to the 360 height gives 360*4/3 = 480 wide.
        String out = cropAndSave(activity, "4:3");
        // The file sits under Video_Crop and is named VID_CROP_ followed by eight digits, an
        // underscore and six digits.
        assertTrue(out, out.matches(".*/Video_Crop/VID_CROP_\\d{8}_\\d{6}\\.mp4"));
        assertEquals("480x360", Device.frameSize(out));
        // One successful save raises COUNT_SUCCESS from its unset 0 to 1.
        assertEquals(1, MyPreferenceHelper.getIntValue("COUNT_SUCCESS", activity, 0));
        assertEquals("Crop Success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotatedVideoIsScaledAcrossSwappedAxes() throws Exception {
        // The file is stored 360x640, while the metadata reports 640x360 with rotation 90, so the
        // frame has to be mapped across swapped axes.
        String portrait = Device.makeVideo(folder.getRoot(), "portrait.mp4", "360x640");
        media(portrait, 640, 360, 90, 1000);
        // 16:9 on the stored 360-wide frame gives 360*9/16 = 202.5, written as 202 high.
        assertEquals("360x202", Device.frameSize(cropAndSave(open(portrait), "16:9")));
    }

    @Test
    public void cropThatFfmpegRefusesToastsAndCloses() throws Exception {
        File broken = folder.newFile("broken.mp4");
        // Text bytes under an .mp4 name: the registered metadata still reads fine, but ffmpeg
        // fails on the input.
        Files.write(broken.toPath(), "not a video".getBytes());
        media(broken.getPath(), 320, 180, 0, 1000);
        CropVideoActivity activity = open(broken.getPath());
        // No player starts, so save returns null, and the screen finishes with the failure toast.
        assertNull(cropAndSave(activity, "1:1"));
        assertTrue(activity.isFinishing());
        assertEquals("Failed to crop!", ShadowToast.getTextOfLatestToast());
        // A failed crop leaves COUNT_SUCCESS at its unset 0.
        assertFalse(MyPreferenceHelper.getIntValue("COUNT_SUCCESS", activity, 0) > 0);
    }
}
