/*
 * Plays one saved video from the path in the OUT_PATH extra, looping, with a seek bar, time
 * labels, a play/pause button and a share action. When opened with fromCrop, onCreate may first
 * show a rating dialog or an interstitial. addControls then binds views and starts playback, and
 * addEvent attaches the listeners. Once the player is prepared, onPrepared sizes the seek bar and
 * starts updateProgress, a runnable that reposts itself on the UI thread while playing;
 * togglePlayVideo restarts it after a pause. The seek bar and both time labels use milliseconds
 * from the VideoView.
 */
package com.pritatra.videocut.videoresizer.activities;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.pritatra.videocut.videoresizer.R;
import com.pritatra.videocut.videoresizer.utils.AdsHelper;
import com.pritatra.videocut.videoresizer.utils.ConvertTime;
import com.pritatra.videocut.videoresizer.utils.MyPreferenceHelper;

import java.io.File;
import java.io.IOException;

public class PlayVideoActivity extends AppCompatActivity implements View.OnClickListener
        , MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener {
    private ImageView imgBack;
    private TextView txtName;
    private ImageView imgShare;
    private ViewGroup viewGroup;
    private int position = 0;
    private VideoView videoView;
    private TextView txtCurrentTime;
    private TextView txtTotalTime;
    private SeekBar seekBar;
    private RelativeLayout rllControl;
    private ImageView imgControl;
    private String pathVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        try {
            // A missing extras bundle or a missing fromCrop string throws here, and the catch
            // below skips the whole prompt step. SeeMoreActivity opens this screen without
            // fromCrop, so that path ends in the catch.
            if (getIntent().getExtras().getString("fromCrop").equals("fromCrop")) {
                // Every fifth count picks the rating dialog. With COUNT_SUCCESS 0, 5 or 10 the
                // dialog shows unless RATE is already true, in which case nothing shows; with 1 to
                // 4 or 6 the interstitial shows instead.
                if (MyPreferenceHelper.getIntValue("COUNT_SUCCESS", this, 0) % 5 == 0) {
                    if (!MyPreferenceHelper.getBooleanValue("RATE", this)) {
                        new RateDialog(this).show();
                    }
                } else {
                    AdsHelper.Companion.showAdmobInterstitialAd(this, "/21617116612/342711552991699");
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Views must be bound before addEvent attaches listeners to them.
        addControls();
        addEvent();
    }

    private void addEvent() {
        imgBack.setOnClickListener(this);
        imgShare.setOnClickListener(this);
        rllControl.setOnClickListener(this);
        videoView.setOnPreparedListener(this);
        seekBar.setOnSeekBarChangeListener(this);
    }

    private void addControls() {
        imgBack = findViewById(R.id.img_back_video_play);
        txtName = findViewById(R.id.txt_name_video_play);
        imgShare = findViewById(R.id.img_share_video);
        videoView = findViewById(R.id.video_view_play_video);
        txtCurrentTime = findViewById(R.id.txt_current_time_video_play);
        txtTotalTime = findViewById(R.id.txt_total_time_video_play);
        seekBar = findViewById(R.id.seek_bar_video_play);
        rllControl = findViewById(R.id.rll_btn_control_video_play);
        imgControl = findViewById(R.id.img_control_video_play);

        if (getIntent() != null) {
            pathVideo = getIntent().getStringExtra("OUT_PATH");
            // Having the media scanner index the output file is what lets it appear in
            // SeeMoreActivity's MediaStore query.
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{pathVideo},
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
            final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(pathVideo);
            File file = new File(pathVideo);
            txtName.setText(file.getName());
            // The duration metadata is a millisecond string; this label is set from the file
            // before playback and set again from the player in onPrepared.
            txtTotalTime.setText(ConvertTime.miliSecondToTimer(Long.parseLong(retriever.
                    extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))));
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            videoView.pause();
            Log.e("ASDfsd ", "dskfj");
            videoView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            // start is called before the player is prepared; the VideoView begins once ready and
            // then calls onPrepared.
            videoView.setVideoURI(Uri.parse(pathVideo));
            videoView.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back_video_play:
                onBackPressed();
                break;
            case R.id.img_share_video:
                shareVideo();
                break;
            case R.id.rll_btn_control_video_play:
                togglePlayVideo();
                break;
        }
    }

    private void shareVideo() {
        try {
            // Receiving apps read the file through this app's FileProvider.
            Uri videoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(pathVideo));
            Intent share = new Intent(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, videoUri);
            share.setType("video/*");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            startActivity(Intent.createChooser(share, "Share video File"));
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Only a CROP extra equal to "CROP" goes back to MainActivity; SeeMoreActivity passes no
        // CROP, so from there back just finishes and returns to that list.
        if (getIntent().getStringExtra("CROP") != null && getIntent().getStringExtra("CROP").equals("CROP")) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Looping keeps isPlaying true at the end of the clip, so the updater keeps running
        // instead of stopping.
        mp.setLooping(true);
        // Max equals the duration in milliseconds, matching getCurrentPosition and seekTo: for a
        // 90,000 ms clip, dragging to the middle gives progress 45,000 and seeks to 45 s.
        seekBar.setMax(videoView.getDuration());
        txtTotalTime.setText(ConvertTime.miliSecondToTimer(videoView.getDuration()));
        seekBar.postDelayed(updateProgress, 0);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by the updater arrives with fromUser false, so only drags seek and the
        // updater does not feed back into seekTo.
        if (fromUser) {
            videoView.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    private void togglePlayVideo() {
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
            // Posting again is needed because the updater stops reposting once playback pauses.
            seekBar.postDelayed(updateProgress, 0);
        }
        // The icon is read from isPlaying after the toggle, so it shows pause while playing and
        // play while paused.
        checkPlayVideo();
    }

    // Keeps the seek bar and current time in step with playback while the video plays
    private Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            if (seekBar != null) {
                seekBar.setProgress(videoView.getCurrentPosition());
                txtCurrentTime.setText(ConvertTime.miliSecondToTimer(videoView.getCurrentPosition()));
            }
            // The updater reposts with zero delay, so it runs on every pass of
            // the UI queue while playing. It stops once paused.
            if (videoView.isPlaying()) {
                seekBar.postDelayed(updateProgress, 0);
            }
        }
    };

    private void checkPlayVideo() {
        if (videoView.isPlaying()) {
            imgControl.setImageResource(R.drawable.ic_pause);
        } else {
            imgControl.setImageResource(R.drawable.ic_play);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-syncs the button icon with the player's current state when the screen comes back.
        checkPlayVideo();
    }
}
