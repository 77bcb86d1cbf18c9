// Stand-in for SafeDK's Logger (an ad SDK's call logger): hands the message on to android.util.Log.
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {

    private static final String TAG = "SafeDK";

    private Logger() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
