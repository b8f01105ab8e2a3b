/*
 * Stand-in for the VideoCrop library's player (the library is not served): it wraps an
 * android.media.MediaPlayer and, while it plays, posts progress updates on the main thread.
 */
package net.vrgsoft.videcrop.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public class VideoPlayer {
    private static final long UPDATE_INTERVAL_MS = 200;

    private final MediaPlayer player = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnProgressUpdateListener updateListener;
    private boolean firstUpdate = true;

    public interface OnProgressUpdateListener {
        void onProgressUpdate(long currentPosition, long duration, long bufferedPosition);

        void onFirstTimeUpdate(long duration, long currentPosition);
    }

    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            if (updateListener != null) {
                long duration = player.getDuration();
                long position = player.getCurrentPosition();
                if (firstUpdate) {
                    firstUpdate = false;
                    updateListener.onFirstTimeUpdate(duration, position);
                }
                updateListener.onProgressUpdate(position, duration, duration);
            }
            if (player.isPlaying()) {
                handler.postDelayed(this, UPDATE_INTERVAL_MS);
            }
        }
    };

    public VideoPlayer(Context context) {
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public void initMediaSource(Context context, String path) {
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot open " + path, e);
        }
    }

    public void setUpdateListener(OnProgressUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /** Starts playback (and the updates) on true, pauses on false. */
    public void play(boolean play) {
        if (play) {
            player.start();
            handler.removeCallbacks(updater);
            handler.post(updater);
        } else if (player.isPlaying()) {
            player.pause();
        }
    }

    public void seekTo(long positionMs) {
        player.seekTo((int) positionMs);
    }

    public void release() {
        handler.removeCallbacks(updater);
        player.release();
    }
}
