/*
 * Tests SelectActivity, opened by open() with a showDialog extra. It lists every media video
 * whatever its folder, newest first, with durations in the ConvertTime clock format. Tapping an
 * item, or returning a recorded video from the camera, starts CropVideoActivity with the path and
 * duration. With showDialog and STATUS NOT_SUB, a SubDialog offers the trial or, once IS_SUB_FREE
 * is set, the purchase; outcomes are checked through Device.logged and
 * IabHelper.setOwnedSkusForTest.
 */
package com.pritatra.videocut.videoresizer.activities;

import static com.pritatra.videocut.videoresizer.Device.assertStarted;
import static com.pritatra.videocut.videoresizer.Device.logged;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SelectActivityTest {
    @Before
    public void setUp() {
        Device.reset();
    }

    private static SelectActivity open(boolean showDialog) {
        Intent intent = new Intent(Device.app(), SelectActivity.class).putExtra("showDialog", showDialog);
        SelectActivity activity = Robolectric.buildActivity(SelectActivity.class, intent).setup().get();
        Device.idle();
        return activity;
    }

    /**
     * Reads the next started intent; the -1 default makes a missing duration extra fail the
     * equality.
     */
    private static void assertOpensCrop(Activity activity, String path, long duration) {
        Intent crop = Device.next(activity);
        assertEquals(CropVideoActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(path, crop.getStringExtra("EXTRA_VIDEO_PATH"));
        assertEquals(duration, crop.getLongExtra("VIDEO_TOTAL_DURATION", -1));
    }

    @Test
    public void everyVideoIsListedWithItsDurationAndOpensTheCropScreen() {
        Device.addVideo("/sdcard/Movies/a.mp4", 65000, 100);
        // Unlike the studio screens, this list keeps the Video_Crop entry too, so all 3 count.
        Device.addVideo("/sdcard/Video_Crop/b.mp4", 2000, 200);
        Device.addVideo("/sdcard/DCIM/c.mp4", 3725000, 300);
        SelectActivity activity = open(false);
        RecyclerView grid = activity.findViewById(R.id.rcv_list_my_video);
        assertEquals(3, grid.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = grid.findViewHolderForAdapterPosition(0);
        // Position 0 is c.mp4 (third value 300); 3725000 ms is 1 h 2 min 5 s, shown as "1:02:05".
        assertEquals("1:02:05", ((TextView) first.itemView.findViewById(R.id.txt_duarion_video_custom)).getText());

        first.itemView.performClick();
        assertOpensCrop(activity, "/sdcard/DCIM/c.mp4", 3725000);
        activity.findViewById(R.id.img_back_selected).performClick();
        assertStarted(activity, MainActivity.class);
    }

    @Test
    public void noVideosShowTheFailureMessage() {
        open(false);
        // With no media entries, a toast reports "No video found".
        assertEquals("No video found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void subscriptionDialogOffersTheTrialOrThePurchase() {
        MyPreferenceHelper.putStringValue("STATUS", "NOT_SUB", Device.app());
        open(true);
        SubDialog free = (SubDialog) ShadowDialog.getLatestDialog();
        // The button on the dialog shown for NOT_SUB leads to the free-trial path, logged as
        // buyFreeSuccessSubDialog.
        free.findViewById(R.id.btnSubDialog).performClick();
        Device.idle();
        assertTrue(logged("buyFreeSuccessSubDialog"));

        // With IS_SUB_FREE set the dialog becomes the purchase offer, and with the PAID SKU owned
        // its button logs paidSuccessSubDialog.
        MyPreferenceHelper.putBooleanValue("IS_SUB_FREE", true, Device.app());
        IabHelper.setOwnedSkusForTest(Device.PAID);
        open(true);
        assertTrue(logged("showDialogPurchase"));
        SubDialog purchase = (SubDialog) ShadowDialog.getLatestDialog();
        purchase.findViewById(R.id.btnSubDialog).performClick();
        Device.idle();
        assertTrue(logged("paidSuccessSubDialog"));
    }

    @Test
    public void recordAsksForTheCameraThenCropsTheCapturedVideo() {
        SelectActivity activity = open(false);
        activity.findViewById(R.id.img_recoder).performClick();
        // Before the permission is granted, tapping record requests only CAMERA.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        Device.grantAll();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        // Registers an activity for ACTION_VIDEO_CAPTURE so the capture intent can be resolved.
        shadowOf(Device.app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        // Takes the permission-request intent recorded by the first tap off the queue, so it is
        // not mistaken for the capture.
        Device.next(activity);
        activity.findViewById(R.id.img_recoder).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());

        Uri video = Device.addVideo("/sdcard/DCIM/captured.mp4", 4000, 100);
        // Registers 4000 ms for the captured video's URI, which the crop intent must then carry as
        // VIDEO_TOTAL_DURATION.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Device.app(), video), new ShadowMediaPlayer.MediaInfo(4000, 0));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(video));
        // The returned content URI is turned back into its file path for the crop screen.
        assertOpensCrop(activity, "/sdcard/DCIM/captured.mp4", 4000);
    }
}
