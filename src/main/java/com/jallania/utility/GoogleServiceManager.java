/*
 * Connects the app to analytics, crash reporting and banner ads, and listens for ad events. The
 * static init stores the activity, configures a tracker with screen, app and language details, and
 * sends a screen view. The constructor, which relies on that static state, checks for a companion
 * pro package: when it is found it logs a Firebase app-open event, and otherwise it builds, sizes
 * and loads a banner inside the adLayout view. The ad callbacks send tracker events and toggle the
 * activity's lock task. The lifecycle methods forward to the banner while it exists.
 */
package com.jallania.utility;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.jallania.mybabymusicboxes.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import java.util.Locale;

public class GoogleServiceManager extends AdListener {
    private static final String tag = "GoogleServiceManager";

    /**
     * Static and only ever set to true, so once detected it stays true for the rest of the
     * process.
     */
    private static boolean isPro = false;

    private static Tracker tracker;
    private static ActivityManager activityManager;
    private static FirebaseAnalytics mFirebaseAnalytics;

    private AdView adView;
    private FrameLayout adLayout;
    private AdRequest adRequest;

    /**
     * Must run before the constructor, which uses the stored activity and the Firebase instance.
     */
    public static void init(ActivityManager act) {
        activityManager = act;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activityManager);

        GoogleAnalytics anal = GoogleAnalytics.getInstance(activityManager);
        tracker = anal.newTracker("UA-00000000-0");

        tracker.enableAdvertisingIdCollection(true);
        DisplayMetrics dm = activityManager.getResources().getDisplayMetrics();

        tracker.setScreenName(activityManager.getString(R.string.app_name));
        tracker.setScreenResolution(dm.widthPixels, dm.heightPixels);
        tracker.setAppId(activityManager.getPackageName());
        tracker.setLanguage(Locale.getDefault().toString());
        tracker.setAppVersion("2.12.2511");
        // One screen view is sent per init call, that is, once per activity creation.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public GoogleServiceManager() {
        try {//프로인지 검사
            // The app counts as pro when a package named after this one plus "pro" is installed
            // and its string resource "pro" equals the expected value. For a package a.b, the
            // package checked is a.bpro.
            String thisPackageage = activityManager.getPackageName();
            String proPackageage = thisPackageage + "pro";

            // Throws NameNotFoundException when the package is absent, skipping straight to the
            // catch so isPro stays false.
            activityManager.getPackageManager().getPackageInfo(proPackageage, 0);
            Resources res = activityManager.createPackageContext(proPackageage, 0).getResources();
            int resId = res.getIdentifier("pro", "string", proPackageage);
            String value = res.getString(resId);
            if (value.equals("dokdo")) {
                isPro = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        // In the pro branch no AdView is created, so adView stays null and onPause, onResume and
        // onDestroy do nothing.
        if (isPro) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.GROUP_ID, "pro");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle);
        } else {
            // Only works if the activity has already set a layout that contains adLayout.
            adLayout = (FrameLayout) activityManager.findViewById(R.id.adLayout);

            MobileAds.initialize(activityManager.getApplicationContext(), "ca-app-pub-0000000000000000/0000000000");

            adView = new AdView(activityManager);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            int size = activityManager.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK; //计算 屏幕尺寸
            // Extra-large screens get the 728x90 leaderboard and large screens the 468x60 full
            // banner. All other sizes get a smart banner that fits the screen width.
            if (size == Configuration.SCREENLAYOUT_SIZE_XLARGE) { //分别设置不同的广告位尺寸
                adView.setAdSize(AdSize.LEADERBOARD);
            } else if (size == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                adView.setAdSize(AdSize.FULL_BANNER);
            } else {
                adView.setAdSize(AdSize.SMART_BANNER);
            }

            adLayout.addView(adView);
            adLayout.setVisibility(View.VISIBLE);

            // The request is marked as child-directed, lists the emulator and several devices as
            // test devices so they receive test ads, and adds targeting keywords.
            adRequest = new AdRequest.Builder()
                    .tagForChildDirectedTreatment(true)
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("9C3C55DA79DAE09C8A6A9D305D4DBACB")
                    .addTestDevice("2818DE99C1B2552E71C809CDC3D91EAC")
                    .addTestDevice("32D1167E19A1373CF7493077ED8EBC91")
                    .addTestDevice("6F0776DFC2562A4CD72DF2DAAAABFC0B")
                    .addTestDevice("E840765F8B1357DE5E2D28CA3AE2F7FB")
                    .addKeyword("babe")
                    .addKeyword("baby")
                    .addKeyword("toy")
                    .addKeyword("mother")
                    .addKeyword("father")
                    .addKeyword("mom")
                    .addKeyword("papa")
                    .build();

            // The listener is set before loadAd so that callbacks from this load reach the methods
            // below.
            adView.setAdListener(this);
            adView.loadAd(adRequest);
        }
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();

        getTracker().send(new HitBuilders.EventBuilder().setCategory("ad").setAction("close").build());
        // Together with stopLockTask in onAdOpened, this asks for lock task again once the ad is
        // closed.
        activityManager.startLockTask();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);

        // The numeric error code is sent as the event label, converted to a string.
        getTracker().send(new HitBuilders.EventBuilder().setCategory("ad").setAction("failed").setLabel(errorCode + "").build());
    }

    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();

        getTracker().send(new HitBuilders.EventBuilder().setCategory("ad").setAction("LeftApplication").build());
    }

    @Override
    public void onAdOpened() {
        // Lock task is stopped before the open is tracked.
        activityManager.stopLockTask();
        super.onAdOpened();

        getTracker().send(new HitBuilders.EventBuilder().setCategory("ad").setAction("open").build());
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        getTracker().send(new HitBuilders.EventBuilder().setCategory("ad").setAction("load").build());
    }

    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Clearing the field keeps later pause or resume calls from touching a destroyed view and
     * keeps destroy from running twice.
     */
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    /**
     * Returns null until init has run.
     */
    public static Tracker getTracker() {
        return tracker;
    }

    public static void sendExcption(Exception e) {
        FirebaseCrash.report(e);
    }

    public static boolean getPro() {
        return isPro;
    }
}
