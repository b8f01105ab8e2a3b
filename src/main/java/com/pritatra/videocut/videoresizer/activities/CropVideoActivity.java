/*
 * Plays a chosen video, lets the user draw or pick a crop rectangle over it, and runs an FFmpeg
 * crop of the whole clip into a timestamped mp4 in a Video_Crop folder on external storage.
 * onCreate builds the output path, then addControls wires the views and initPlayer loads the file,
 * starts playback and passes the video's size and rotation to the crop view. The crop size in view
 * pixels lives in the width and height fields, set either by the crop view's resize callback or by
 * ratio events arriving over EventBus. handleCropStart scales that size to video pixels and runs
 * the command from makeCommand. On success it records the count in preferences and opens the
 * player screen with the output path; failure or missing FFmpeg support finishes the screen.
 */
package com.pritatra.videocut.videoresizer.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatra.videocut.videoresizer.R;
import com.pritatra.videocut.videoresizer.adapters.AdapterListBottomSize;
import com.pritatra.videocut.videoresizer.models.CustomDialogClass;
import com.pritatra.videocut.videoresizer.models.ItemBottomSize;
import com.pritatra.videocut.videoresizer.models.MessageEvent;
import com.pritatra.videocut.videoresizer.models.ProgressFullScreen;
import com.pritatra.videocut.videoresizer.utils.ConvertTime;
import com.pritatra.videocut.videoresizer.utils.MyPreferenceHelper;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import net.vrgsoft.videcrop.cropview.window.CropVideoView;
import net.vrgsoft.videcrop.cropview.window.handle.OnResizeFreeListener;
import net.vrgsoft.videcrop.ffmpeg.ExecuteBinaryResponseHandler;
import net.vrgsoft.videcrop.ffmpeg.FFmpeg;
import net.vrgsoft.videcrop.ffmpeg.FFtask;
import net.vrgsoft.videcrop.player.VideoPlayer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click, seek bar, player progress and crop-resize listener, so each callback
 * below reads and writes the shared fields directly.
 */
public class CropVideoActivity extends AppCompatActivity
        implements View.OnClickListener, VideoPlayer.OnProgressUpdateListener, SeekBar.OnSeekBarChangeListener, OnResizeFreeListener {
    private TextView txtResolution;
    private TextView txtSave;
    private ImageView imgBackCrop;
    private TextView txtCurrentTime;
    private SeekBar seekBar;
    /**
     * Path from the selecting screen's extra, read in onCreate before addControls so initPlayer
     * receives it.
     */
    private String inputPath;
    private CropVideoView mCropVideoView;
    private ImageView imgPlay;
    private long maxDuration;
    /**
     * 0 lets a save tap start a crop; onClick sets it to 5 and a delayed task puts back 0 after 10
     * seconds.
     */
    private int checkClickSave = 0;
    private VideoPlayer mVideoPlayer;
    private FFmpeg mFFMpeg;
    private FFtask mFFTask;
    private int videoWidth;
    private int videoHeight;
    /**
     * Crop size in crop-view pixels, not video pixels; both stay 0 until onCropSizeChange or a
     * ratio event sets them, and handleCropStart scales them to the video.
     */
    private float height, width;
    private Formatter formatter;
    private StringBuilder formatBuilder;
    /**
     * Set by togglePlayVideo and by the save tap; onStart resumes playback when it is true.
     */
    private boolean isVideoPlaying = false;
    /**
     * Absolute destination in Video_Crop, given to FFmpeg and, on success, to the player screen.
     */
    private String outputPath;
    private String name;
    private ProgressFullScreen progressDialog;
    /**
     * Copy of the persisted crop count, refreshed from preferences on each success.
     */
    int countSuccess = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_video);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        inputPath = getIntent().getStringExtra(SelectActivity.Companion.getEXTRA_VIDEO_PATH());
        // The folder sits directly under the external storage root; mkdir creates only that one
        // level and its result is not checked.
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + "Video_Crop");
        if (!folder.exists()) {
            folder.mkdir();
        }

        @SuppressLint("SimpleDateFormat") DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date today = Calendar.getInstance().getTime();
        // Built once per screen from the current time with pattern yyyyMMdd_HHmmss, so crops
        // started in the same second share a path, and the -y flag in makeCommand lets FFmpeg
        // overwrite it.
        name = "VID_CROP_" + df.format(today) + ".mp4";
        File file = new File(folder, name);
        outputPath = file.getAbsolutePath();

        // initPlayer releases and replaces this instance. When the file is missing it returns early,
        // and this one keeps mVideoPlayer non-null for onPause and onDestroy.
        mVideoPlayer = new VideoPlayer(this);
        // addControls must run before addEvents: it assigns the views addEvents uses and ends by
        // calling initPlayer.
        addControls();

        addEvents();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from here to onStop, so ratio events reach this screen only while it
        // is started.
        EventBus.getDefault().register(this);
        if (isVideoPlaying) {
            mVideoPlayer.play(true);
        }
    }

    /**
     * Runs on the main thread for each MessageEvent; a text matching no case only sets and then
     * hides the label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        txtResolution.setText(event.message);
        switch (event.message) {
            case "WxH":
                // The dialog receives the crop view and the label; width and height are not
                // changed in this branch.
                new CustomDialogClass(this, mCropVideoView, txtResolution).show();
                break;
            case "Custom":
                // Unlocks free resizing; width and height keep their last values until the crop
                // view's resize callback updates them.
                mCropVideoView.setFixedAspectRatio(false);
                break;
            case "1:1":
                mCropVideoView.setFixedAspectRatio(true);
                mCropVideoView.setAspectRatio(10, 10);
                Log.d("VideoCrop", mCropVideoView.getCropRect().left + "/" + mCropVideoView.getCropRect().right + "/" + mCropVideoView.getCropRect().top + "/" + mCropVideoView.getCropRect().bottom);
                // 1:1 takes the shorter side of the view for both; 960x540 gives 540x540.
                this.height = mCropVideoView.getHeight();
                this.width = mCropVideoView.getWidth();
                if(width < height){
                    this.height = width;
                }else{
                    this.width = height;
                }
                break;
            // Each ratio branch below reads the view size, keeps the width when the height the ratio
            // gives for it fits the view, else keeps the height, and derives the other side. For 9:16
            // a view 900 wide and 1600 tall gives height 900 / 9 * 16 = 1600, and a view 900 wide
            // and 1200 tall gives width 1200 / 16 * 9 = 675.
            case "9:16":
                mCropVideoView.setFixedAspectRatio(true);
                mCropVideoView.setAspectRatio(9, 16);
                this.height = mCropVideoView.getHeight();
                this.width = mCropVideoView.getWidth();
                if((this.width / 9)*16 <= this.height){
                    this.height = (this.width / 9)*16;
                }else {
                    this.width = (this.height / 16) * 9;
                }
                break;
            case "16:9":
                mCropVideoView.setFixedAspectRatio(true);
                mCropVideoView.setAspectRatio(16, 9);
                this.height = mCropVideoView.getHeight();
                this.width = mCropVideoView.getWidth();
                if((this.width / 16)*9 <= this.height){
                    this.height = (this.width / 16)*9;
                }else {
                    this.width = (this.height / 9) * 16;
                }
                break;
            case "2:3":
                mCropVideoView.setFixedAspectRatio(true);
                mCropVideoView.setAspectRatio(2, 3);
                this.height = mCropVideoView.getHeight();
                this.width = mCropVideoView.getWidth();
                if((this.width / 2)*3 <= this.height){
                    this.height = (this.width / 2)*3;
                }else {
                    this.width = (this.height / 3) * 2;
                }
                break;
            case "3:2":
                mCropVideoView.setFixedAspectRatio(true);
                mCropVideoView.setAspectRatio(3, 2);
                this.height = mCropVideoView.getHeight();
                this.width = mCropVideoView.getWidth();
                if((this.width / 3)*2 <= this.height){
                    this.height = (this.width / 3)*2;
                }else {
                    this.width = (this.height / 2) * 3;
                }
                break;
            case "3:4":
                mCropVideoView.setFixedAspectRatio(true);
                mCropVideoView.setAspectRatio(3, 4);
                this.height = mCropVideoView.getHeight();
                this.width = mCropVideoView.getWidth();
                if((this.width / 3)*4 <= this.height){
                    this.height = (this.width / 3)*4;
                }else {
                    this.width = (this.height / 4) * 3;
                }
                break;
            case "4:3":
                mCropVideoView.setFixedAspectRatio(true);
                mCropVideoView.setAspectRatio(4, 3);
                this.height = mCropVideoView.getHeight();
                this.width = mCropVideoView.getWidth();
                if((width/4)*3 <= height){
                    this.height = (width/4)*3;
                }
                else{
                    this.width = (height/3)*4;
                }
                break;
        }
        // Every branch, including unmatched texts, ends with the label hidden.
        txtResolution.setVisibility(View.GONE);
    }

    private Pair<Integer, Integer> scale(int desiredSizeHeight, int originalSizeHeight, int desiredSizeWidth, int originalSizeWidth) {
        int rHeight, rWidth;
        if (desiredSizeHeight >= originalSizeHeight) {
            float p = (float) desiredSizeWidth / (float) desiredSizeWidth;
            rHeight = (int) (p * originalSizeWidth);
            rWidth = desiredSizeWidth;
        } else {
            float p = (float) originalSizeWidth / (float) originalSizeWidth;
            rWidth = (int) (p * desiredSizeWidth);
            rHeight = originalSizeWidth;
        }
        return new Pair<>(rWidth, rHeight);
    }

    @Override
    public void onStop() {
        // Unregisters before the superclass call, pairing with the register in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The player is released first; then an unfinished FFmpeg job is told to quit, and the
        // binary is deleted only if handleCropStart has set mFFMpeg.
        mVideoPlayer.release();
        if (mFFTask != null && !mFFTask.isProcessCompleted()) {
            mFFTask.sendQuitSignal();
        }
        if (mFFMpeg != null) {
            mFFMpeg.deleteFFmpegBin();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Pauses, opens the selection screen explicitly, then finishes so this screen does not
        // stay on the back stack.
        mVideoPlayer.play(false);
        startActivity(new Intent(CropVideoActivity.this, SelectActivity.class));
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back_crop:
                onBackPressed();
                break;
            case R.id.txt_save:
                // Gate against repeated taps; it reopens after 10 seconds whether or not the crop
                // has finished.
                if (checkClickSave == 0) {
                    checkClickSave = 5;
                    // Each crop outcome finishes the activity, and nothing here hides the cover
                    // again.
                    findViewById(R.id.fr_cover).setVisibility(View.VISIBLE);
                    // Set the same way togglePlayVideo sets it, before the pause below.
                    isVideoPlaying = !mVideoPlayer.isPlaying();
                    if (mVideoPlayer.isPlaying()) {
                        mVideoPlayer.play(!mVideoPlayer.isPlaying());
                        imgPlay.setImageResource(R.drawable.ic_play);
                    }
                    // Reuses the dialog fragment on a later tap and makes it non-cancelable so
                    // back does not dismiss it during the crop.
                    if (null == progressDialog) {
                        progressDialog = ProgressFullScreen.newInstance();
                    }
                    progressDialog.setCancelable(false);
                    progressDialog.show(getSupportFragmentManager(), "dialog");
                    // The crop starts one second later on this thread's Handler, after the dialog
                    // has been shown.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handleCropStart();
                        }
                    }, 1000);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkClickSave = 0;
                        }
                    }, 10 * 1000);
                }
                break;
            case R.id.img_play:
                togglePlayVideo();
                break;
        }
    }

    @Override
    public void onProgressUpdate(long currentPosition, long duration, long bufferedPosition) {
        // Duration and position are long milliseconds cast to int; the max is refreshed on every
        // tick.
        seekBar.setMax((int) duration);
        seekBar.setProgress((int) currentPosition);
        txtCurrentTime.setText(ConvertTime.miliSecondToTimer(currentPosition));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; the setProgress calls from onProgressUpdate report fromUser false,
        // so they don't loop back into seekTo.
        if (fromUser)
            mVideoPlayer.seekTo(progress);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void addControls() {
        RecyclerView rvBottomSize = findViewById(R.id.rv_bottom_size);
        rvBottomSize.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Ratio choices in display order; each label matches a case in onMessageEvent, and only
        // Custom is created with the flag set to true.
        final List<ItemBottomSize> list = new ArrayList<>();
        list.add(new ItemBottomSize(R.drawable.ic_custom_white, R.drawable.ic_custom_orange, "Custom", true));
        list.add(new ItemBottomSize(R.drawable.ic_wxh_white, R.drawable.ic_wxh_orange, "WxH", false));
        list.add(new ItemBottomSize(R.drawable.ic_1_1_white, R.drawable.ic_1_1_orange, "1:1", false));
        list.add(new ItemBottomSize(R.drawable.ic_9_16_white, R.drawable.ic_9_16_orange, "9:16", false));
        list.add(new ItemBottomSize(R.drawable.ic_16_9_white, R.drawable.ic_16_9_orange, "16:9", false));
        list.add(new ItemBottomSize(R.drawable.ic_2_3_white, R.drawable.ic_2_3_orange, "2:3", false));
        list.add(new ItemBottomSize(R.drawable.ic_3_2_white, R.drawable.ic_3_2_orange, "3:2", false));
        list.add(new ItemBottomSize(R.drawable.ic_3_4_white, R.drawable.ic_3_4_orange, "3:4", false));
        list.add(new ItemBottomSize(R.drawable.ic_4_3_white, R.drawable.ic_4_3_orange, "4:3", false));
        rvBottomSize.setAdapter(new AdapterListBottomSize(list));

        imgBackCrop = findViewById(R.id.img_back_crop);
        txtResolution = findViewById(R.id.txt_resolution);
        txtSave = findViewById(R.id.txt_save);
        mCropVideoView = findViewById(R.id.cropVideoView);
        mCropVideoView.setResizeFreeListener(this);
        txtCurrentTime = findViewById(R.id.txt_current_time);
        imgPlay = findViewById(R.id.img_play);
        imgPlay.setOnClickListener(this);
        TextView txtTotalTime = findViewById(R.id.txt_max_time);

        seekBar = findViewById(R.id.sb_video);

        Intent i = getIntent();
        if (i != null) {
            // A missing extra gives -1, which handleCropStart later uses as the crop's end and
            // length.
            maxDuration = i.getLongExtra(SelectActivity.Companion.getVIDEO_TOTAL_DURATION(), -1);
            txtTotalTime.setText(ConvertTime.miliSecondToTimer(maxDuration));
        }

        // Last step, since initPlayer needs mCropVideoView and imgPlay assigned above.
        initPlayer(inputPath);
    }

    private void addEvents() {
        imgBackCrop.setOnClickListener(this);
        // Initial label matches the Custom item.
        txtResolution.setText("Custom");
        txtSave.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
    }

    private void initPlayer(String mVideoPath) {
        // For a missing file it tells the user, reports RESULT_CANCELED and finishes without
        // touching the player.
        if (!new File(mVideoPath).exists()) {
            Toast.makeText(this, "File doesn't exists", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The old player is released before a new one is built and attached to the crop view; its
        // source and progress listener are set afterwards.
        mVideoPlayer.release();
        mVideoPlayer = new VideoPlayer(this);
        mCropVideoView.setPlayer(mVideoPlayer.getPlayer());
        mVideoPlayer.initMediaSource(this, mVideoPath);
        mVideoPlayer.setUpdateListener(this);
        // Toggles playback and its icon, then reads size and rotation for the crop bounds.
        togglePlayVideo();
        fetchVideoInfo(mVideoPath);
    }

    /**
     * The icon shows the action the next tap will take.
     */
    private void togglePlayVideo() {
        // isVideoPlaying records the state after this toggle, which onStart uses to resume.
        isVideoPlaying = !mVideoPlayer.isPlaying();
        if (mVideoPlayer.isPlaying()) {
            mVideoPlayer.play(!mVideoPlayer.isPlaying());
            imgPlay.setImageResource(R.drawable.ic_play);
        } else {
            mVideoPlayer.play(!mVideoPlayer.isPlaying());
            imgPlay.setImageResource(R.drawable.ic_pause);
        }
    }

    private void fetchVideoInfo(String mVideoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(new File(mVideoPath).getAbsolutePath());
        // Width, height and rotation are parsed from metadata strings and handed to the crop view
        // as stored, so the rotation is handled there.
        videoWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        videoHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        int videoRotation = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        try {
            // Frees the retriever before the bounds are set; an IOException here is only printed.
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mCropVideoView.initBounds(videoWidth, videoHeight, videoRotation);
    }

    @SuppressLint("DefaultLocale")
    private void handleCropStart() {
        // x and y are taken from the crop rectangle as returned, while the output size comes from
        // the width and height fields.
        Rect cropRect = mCropVideoView.getCropRect();
        int x = cropRect.left;
        int y = cropRect.top;

        // Whole clip: start at 0 and run for maxDuration.
        long start = 0;
        long end = maxDuration;

        // Kept in a field so onDestroy can delete the binary.
        mFFMpeg = FFmpeg.getInstance(this);

        final int outPutHeight;
        final int outPutWidth;

        // For 90 or 270 degrees the view shows the video turned, so the view width maps to the
        // stored height and the view height to the stored width. Example at 0 degrees: a video
        // 1920 wide, a view 960 wide and a crop 480 wide give 1920 * 480 / 960 = 960.
        if (mCropVideoView.mVideoRotationDegrees == 90 || mCropVideoView.mVideoRotationDegrees == 270) {
            outPutWidth = (int) (mCropVideoView.mVideoHeight * width / mCropVideoView.getWidth());
            outPutHeight = (int) (mCropVideoView.mVideoWidth * height / mCropVideoView.getHeight());

        } else {
            outPutHeight = (int) (mCropVideoView.mVideoHeight * height / mCropVideoView.getHeight());
            outPutWidth = (int) (mCropVideoView.mVideoWidth * width / mCropVideoView.getWidth());


        }

        final String[] command;
        // When unsupported, no job starts and the screen closes as on a failed crop.
        if (mFFMpeg.isSupported()) {
            command = makeCommand(String.valueOf(start), String.valueOf(end), inputPath, outputPath, String.valueOf(outPutWidth), String.valueOf(outPutHeight), String.valueOf(x), String.valueOf(y));
            mFFTask = mFFMpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String message) {
                    // On failure it shows a toast and closes without setting a result.
                    Toast.makeText(CropVideoActivity.this, "Failed to crop!", Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onProgress(String i) {
                }

                @Override
                public void onProgressPercent(float percent) {
                }

                @Override
                public void onSuccess(String message) {
                    // Reads, increments and writes back the persisted count, starting from 0 when
                    // it is absent.
                    countSuccess = MyPreferenceHelper.getIntValue("COUNT_SUCCESS", CropVideoActivity.this, 0);
                    countSuccess++;
                    MyPreferenceHelper.putIntValue("COUNT_SUCCESS", countSuccess, CropVideoActivity.this);
                    setResult(CropVideoActivity.RESULT_OK);
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    Toast.makeText(CropVideoActivity.this, "Crop Success", Toast.LENGTH_SHORT).show();
                    // Opens the player screen with the output path and two marker extras, then
                    // closes this one.
                    Intent intent = new Intent(CropVideoActivity.this, PlayVideoActivity.class).putExtra("fromCrop", "fromCrop");
                    intent.putExtra("OUT_PATH", outputPath);
                    intent.putExtra("CROP", "CROP");
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }
            }, maxDuration * 1f / 1000.0f);
        } else {
            Toast.makeText(this, "Failed to crop!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Builds the FFmpeg argument list: overwrite, seek and length before the input, the crop
     * filter, 15 fps, mpeg4 at 2500k with audio copied, then length again before the output path.
     */
    public String[] makeCommand(String start, String end, String source, String dest, String outPutWidth, String outPutHeight, String x, String y) {

        // Example filter: width 960, height 540, x 0 and y 270 give crop=w=960:h=540:x=0:y=270.
        return new String[]{"-y", "-ss", start, "-t", end, "-i", source,
                "-strict", "experimental", "-vf",
                "crop" +
                "=w=" + outPutWidth +
                ":h=" + outPutHeight +
                ":x=" + x +
                ":y=" + y,
                "-r", "15",
                "-ab", "128k", "-vcodec", "mpeg4", "-acodec", "copy", "-b:v", "2500k", "-sample_fmt", "s16",
                "-ss", "0", "-t", end, dest};
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here leaves isVideoPlaying unchanged, so onStart can resume playback on return.
        mVideoPlayer.play(false);
    }

    @Override
    public void onCropSizeChange(float width, float height) {
        // Rounded to whole pixels and shown as width:height, so 480.6 by 270.2 shows 481:270; this
        // replaces any size a ratio event derived.
        this.width = Math.round(width);
        this.height = Math.round(height);
        txtResolution.setVisibility(View.VISIBLE);
        txtResolution.setText(Math.round(width) + ":" + Math.round(height));
    }

    @Override
    public void onFirstTimeUpdate(long duration, long position) {

    }
}
