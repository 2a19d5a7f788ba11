// Stand-in for Google Mobile Ads' MobileAds (no ads SDK is served here): initialising only logs the app id.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context, String appId) {
        // Only logs, unlike the real SDK, which starts up.
        Log.d("MobileAds", "initialize " + appId);
    }
}
