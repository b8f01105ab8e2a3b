package com.pritatra.videocut.videoresizer.utils;

import java.util.Locale;

/**
 * Clock texts for the players and the video lists.
 */
public class ConvertTime {
    /**
     * 65000 gives "1:05"; with hours, 3725000 gives "1:02:05".
     */
    public static String miliSecondToTimer(long milliseconds) {
        long totalSeconds = milliseconds / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
