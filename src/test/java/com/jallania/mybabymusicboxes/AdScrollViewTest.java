/*
 * Drives the app strip at the top of MainActivity under Robolectric. A single visible entry
 * expands to nine entries when tapped, and an entry opens its store page. Exit or back then
 * collapses the strip without finishing the activity. A second test installs one listed package
 * before launch and checks that the expanded list drops it. Both tests bind PlayService and build
 * the activity through Host, which also runs the main looper's first messages.
 */
package com.jallania.mybabymusicboxes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdScrollViewTest {
    /**
     * Goes two levels down from adScrollView, taking the first child each time, and keeps the
     * children that have the requested visibility. Counting the visible ones tells collapsed mode
     * (1) from full mode (9).
     */
    private static List<View> items(MainActivity activity, int visibility) {
        ViewGroup parent = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.adScrollView)).getChildAt(0);
        ViewGroup list = (ViewGroup) parent.getChildAt(0);
        List<View> items = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).getVisibility() == visibility)
                items.add(list.getChildAt(i));
        return items;
    }

    @Test
    public void oneAppShowsATapExpandsAllAndATapThereOpensTheStore() throws Exception {
        Host.playService();
        MainActivity activity = Host.mainActivity().get();
        AdScrollView adScrollView = activity.findViewById(R.id.adScrollView);
        assertEquals(1, items(activity, View.VISIBLE).size());

        items(activity, View.VISIBLE).get(0).performClick();
        assertTrue(adScrollView.isFullMode());
        assertEquals(9, items(activity, View.VISIBLE).size());
        // The high-quality toggle is hidden while the list is expanded and comes back once it
        // collapses.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnHqs).getVisibility());

        View lucy = items(activity, View.VISIBLE).get(7);
        assertEquals("Doll Lucy", ((TextView) lucy.findViewById(R.id.textView)).getText().toString());
        lucy.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.jallania.mybabydolllucy", store.getDataString());
        // With checkActivities on, a start whose intent resolves to no activity is not recorded,
        // so the second tap leaves no started activity.
        shadowOf(activity.getApplication()).checkActivities(true);
        lucy.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // In full mode the exit button only collapses the list; the activity keeps running.
        activity.findViewById(R.id.btnExit).performClick();
        assertFalse(activity.isFinishing());
        assertFalse(adScrollView.isFullMode());
        assertEquals(1, items(activity, View.VISIBLE).size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnHqs).getVisibility());

        items(activity, View.VISIBLE).get(0).performClick();
        // After re-expanding, back also collapses the list instead of finishing.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(1, items(activity, View.VISIBLE).size());
    }

    @Test
    public void installedAppsGetNoItem() throws Exception {
        PackageInfo drum = new PackageInfo();
        drum.packageName = "com.jallania.mybabydrum";
        // The package is installed before Host starts anything, so the expanded list holds 8
        // entries, none of them titled Drum.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(drum);
        Host.playService();
        MainActivity activity = Host.mainActivity().get();

        items(activity, View.VISIBLE).get(0).performClick();
        List<View> shown = items(activity, View.VISIBLE);
        assertEquals(8, shown.size());
        for (View item : shown)
            assertFalse("Drum".equals(((TextView) item.findViewById(R.id.textView)).getText().toString()));
    }
}
