/*
 * Opens ScreenSaverActivity from MainActivity's full-screen button with the intent that button
 * started. It checks that the sky view's background bitmap matches the view size. One touch adds
 * ten star renders, and all of them must be gone within 300 drawn frames. Back doesn't leave the
 * activity; only dragging the exit slide to the far left does.
 */
package com.jallania.mybabymusicboxes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenSaverActivityTest {
    private static void touch(View view, int action, float x) {
        // Builds an event at x, halfway down the view, with down time 0 and no meta keys.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once it has been dispatched.
        event.recycle();
    }

    @Test
    public void fullButtonOpensASkyThatTouchesSprinkleAndOnlyTheSlideLeaves() throws Exception {
        Host.playService();
        MainActivity main = Host.mainActivity().get();
        main.findViewById(R.id.btnFull).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ScreenSaverActivity.class.getName(), intent.getComponent().getClassName());

        ScreenSaverActivity activity = Robolectric.buildActivity(ScreenSaverActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ScreenSaverView sky = activity.findViewById(R.id.bg);
        Bitmap bgBitmap = ReflectionHelpers.getField(sky, "bgBitmap");
        assertEquals(sky.getWidth(), bgBitmap.getWidth());
        assertEquals(sky.getHeight(), bgBitmap.getHeight());

        touch(sky, MotionEvent.ACTION_DOWN, sky.getWidth() / 2f);
        List<?> stars = ReflectionHelpers.getField(sky, "starRenders");
        assertEquals(10, stars.size());
        Canvas canvas = new Canvas(Bitmap.createBitmap(sky.getWidth(), sky.getHeight(), Bitmap.Config.ARGB_8888));
        // Drawing stops as soon as the list is empty. The 300-frame cap makes a star that never
        // expires fail the assertion instead of looping forever.
        for (int frame = 0; frame < 300 && !stars.isEmpty(); frame++)
            sky.draw(canvas);
        assertTrue(stars.isEmpty());

        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        View slide = activity.findViewById(R.id.btnExit);
        // A press in the slide's middle shows exitBg. A move to 100 px left of the slide's left
        // edge doesn't finish, but a move to x = 1 does.
        touch(slide, MotionEvent.ACTION_DOWN, slide.getLeft() + slide.getWidth() / 2f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exitBg).getVisibility());
        touch(slide, MotionEvent.ACTION_MOVE, slide.getLeft() - 100);
        assertFalse(activity.isFinishing());
        touch(slide, MotionEvent.ACTION_MOVE, 1);
        assertTrue(activity.isFinishing());
    }
}
