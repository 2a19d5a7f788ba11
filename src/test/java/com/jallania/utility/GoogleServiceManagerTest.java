/*
 * Checks the banner placed in MainActivity's adLayout. Without pro, the banner is SMART_BANNER,
 * its request carries the child-audience keywords, and its failed load shows up in the tracker's
 * log. Larger screens get larger sizes: FULL_BANNER on large and LEADERBOARD on xlarge.
 */
package com.jallania.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jallania.mybabymusicboxes.Host;
import com.jallania.mybabymusicboxes.MainActivity;
import com.jallania.mybabymusicboxes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoogleServiceManagerTest {
    /**
     * Each call binds PlayService and builds a new activity, and requires adLayout to hold exactly
     * one child, the AdView.
     */
    private static AdView banner() throws Exception {
        Host.playService();
        MainActivity activity = Host.mainActivity().get();
        ViewGroup adLayout = activity.findViewById(R.id.adLayout);
        assertEquals(1, adLayout.getChildCount());
        return (AdView) adLayout.getChildAt(0);
    }

    @Test
    public void withoutProTheBannerIsRequestedAndItsEventReachesTheTracker() throws Exception {
        AdView banner = banner();
        assertFalse(GoogleServiceManager.getPro());
        assertSame(AdSize.SMART_BANNER, banner.getAdSize());
        // The first log line under the AdView tag carries the request's keyword list, and a
        // Tracker line with ea=failed shows the failed load was reported.
        assertTrue(ShadowLog.getLogsForTag("AdView").get(0).msg.contains("keywords=[babe, baby, toy, mother, father, mom, papa]"));
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.contains("ea=failed")));
    }

    @Test
    public void largerScreensGetLargerBanners() throws Exception {
        // Qualifiers are set before banner() builds its activity, so each activity starts with
        // that screen size.
        RuntimeEnvironment.setQualifiers("large");
        assertSame(AdSize.FULL_BANNER, banner().getAdSize());
        RuntimeEnvironment.setQualifiers("xlarge");
        assertSame(AdSize.LEADERBOARD, banner().getAdSize());
    }
}
