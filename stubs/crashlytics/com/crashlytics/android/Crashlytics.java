package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the crash-reporting service's client, which no registry serves here. It keeps the
 * one call the app makes and writes each reported exception to the Android log instead of sending
 * it to a reporting server.
 */
public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
