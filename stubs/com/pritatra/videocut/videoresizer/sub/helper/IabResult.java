/*
 * Stand-in for the billing helper's IabResult (the billing service is not rebuilt): a response
 * code, 0 for success, and its message.
 */
package com.pritatra.videocut.videoresizer.sub.helper;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isFailure() {
        return response != 0;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
