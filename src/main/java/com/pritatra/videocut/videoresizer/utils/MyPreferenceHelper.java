package com.pritatra.videocut.videoresizer.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings by key: subscription STATUS, IS_SUB_FREE, RATE, the launch and success
 * counters and the last WxH size. An unset string reads "" and an unset boolean false.
 */
public class MyPreferenceHelper {
    private static final String PREF_NAME = "my_data";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static int getIntValue(String key, Context context, int defaultValue) {
        return preferences(context).getInt(key, defaultValue);
    }

    public static void putIntValue(String key, int value, Context context) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static String getStringValue(String key, Context context) {
        return preferences(context).getString(key, "");
    }

    public static void putStringValue(String key, String value, Context context) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanValue(String key, Context context) {
        return preferences(context).getBoolean(key, false);
    }

    public static void putBooleanValue(String key, boolean value, Context context) {
        preferences(context).edit().putBoolean(key, value).apply();
    }
}
