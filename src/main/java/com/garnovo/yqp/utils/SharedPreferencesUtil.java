/*
 * Lazily creates one process-wide holder for the app's private preferences file.
 */
package com.garnovo.yqp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences单例
 */
public class SharedPreferencesUtil {
    private static final String PREFERENCES_NAME = "yiqipei";

    private static SharedPreferencesUtil instance;
    private SharedPreferences preferences;

    private SharedPreferencesUtil(Context context) {
        // The application context is kept, so the singleton does not hold on to the Activity or
        // other context passed on the first call.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferencesUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferencesUtil(context);
        }
        return instance;
    }
}
