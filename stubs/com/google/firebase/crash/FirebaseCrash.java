// Stand-in for Firebase Crash Reporting (no Firebase SDK is served here): logs each report.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    public static void report(Throwable throwable) {
        // Only logs, unlike Firebase, which uploads the report.
        Log.e("FirebaseCrash", "report", throwable);
    }
}
