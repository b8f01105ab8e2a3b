/*
 * Stand-in for the VideoCrop library's running FFmpeg job (the library is not served).
 */
package net.vrgsoft.videcrop.ffmpeg;

import java.io.IOException;
import java.io.OutputStream;

public class FFtask {
    private final Process process;
    private volatile boolean completed;

    FFtask(Process process) {
        this.process = process;
    }

    void complete() {
        completed = true;
    }

    public boolean isProcessCompleted() {
        return completed;
    }

    /** Asks the running ffmpeg to stop, as the q key does, so it closes the output properly. */
    public void sendQuitSignal() {
        try {
            OutputStream in = process.getOutputStream();
            in.write('q');
            in.flush();
        } catch (IOException e) {
            process.destroy();
        }
    }
}
