/*
 * Checks ConvertTime.miliSecondToTimer: milliseconds are cut down to whole seconds (999 gives
 * 0:00), minutes go unpadded up to 59:59, and an hour field appears from 3600000 ms on.
 */
package com.pritatra.videocut.videoresizer.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConvertTimeTest {
    @Test
    public void clockTextShowsHoursOnlyWhenThereAreAny() {
        assertEquals("0:00", ConvertTime.miliSecondToTimer(999));
        assertEquals("59:59", ConvertTime.miliSecondToTimer(3599999));
        assertEquals("1:00:00", ConvertTime.miliSecondToTimer(3600000));
        // 36125000 ms is 10 h 2 min 5 s; once hours show, minutes and seconds are padded to two
        // digits.
        assertEquals("10:02:05", ConvertTime.miliSecondToTimer(36125000));
    }
}
