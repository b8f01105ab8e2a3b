/*
 * Stand-in for the VideoCrop library's FFmpeg callbacks (the library is not served); FFmpeg calls
 * them on the main thread.
 */
package net.vrgsoft.videcrop.ffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onProgressPercent(float percent) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
