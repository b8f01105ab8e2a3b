/*
 * Stand-in for the VideoCrop library's FFmpeg runner (the library is not served): it runs the
 * system's ffmpeg program (Debian's package ffmpeg) in a background process and reports to the
 * handler on the main thread.
 */
package net.vrgsoft.videcrop.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpeg {
    private static final String PROGRAM = "ffmpeg";
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static FFmpeg instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** True when the ffmpeg program can be run here. */
    public boolean isSupported() {
        try {
            Process process = new ProcessBuilder(PROGRAM, "-version").redirectErrorStream(true).start();
            InputStream output = process.getInputStream();
            while (output.read() != -1) {
                // drained, so ffmpeg can write all it prints
            }
            return process.waitFor() == 0;
        } catch (IOException e) {
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * Runs ffmpeg with args: onStart, onProgress for each line it prints, onProgressPercent from
     * the time reached against durationSeconds, then onSuccess (exit 0) or onFailure with all it
     * printed, then onFinish.
     */
    public FFtask execute(String[] args, final ExecuteBinaryResponseHandler handler, final float durationSeconds) {
        List<String> command = new ArrayList<>();
        command.add(PROGRAM);
        command.addAll(Arrays.asList(args));
        final Process process;
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (final IOException e) {
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onStart();
                    handler.onFailure(String.valueOf(e.getMessage()));
                    handler.onFinish();
                }
            });
            return null;
        }
        final FFtask task = new FFtask(process);
        post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder output = new StringBuilder();
                int exit;
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    for (String line; (line = reader.readLine()) != null; ) {
                        output.append(line).append('\n');
                        report(handler, line, durationSeconds);
                    }
                    exit = process.waitFor();
                } catch (IOException | InterruptedException e) {
                    output.append(e.getMessage());
                    exit = -1;
                }
                task.complete();
                final boolean success = exit == 0;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            handler.onSuccess(output.toString());
                        } else {
                            handler.onFailure(output.toString());
                        }
                        handler.onFinish();
                    }
                });
            }
        }, "ffmpeg").start();
        return task;
    }

    private void report(final ExecuteBinaryResponseHandler handler, final String line, float durationSeconds) {
        Matcher time = TIME.matcher(line);
        final float percent = time.find() && durationSeconds > 0
                ? Math.min(100f, (Integer.parseInt(time.group(1)) * 3600 + Integer.parseInt(time.group(2)) * 60
                + Float.parseFloat(time.group(3))) * 100f / durationSeconds)
                : -1;
        post(new Runnable() {
            @Override
            public void run() {
                handler.onProgress(line);
                if (percent >= 0) {
                    handler.onProgressPercent(percent);
                }
            }
        });
    }

    /** The system's ffmpeg is used, so there is no extracted binary to delete. */
    public void deleteFFmpegBin() {
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
