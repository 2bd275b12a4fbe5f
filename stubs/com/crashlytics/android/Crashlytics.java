/*
 * Stand-in for Crashlytics, the crash reporting service, which is not served here. It records
 * nothing remote: log lines go to the device log.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static void log(String msg) {
        Log.d("Crashlytics", msg);
    }
}
