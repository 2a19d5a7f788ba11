/*
 * Shows a full-screen night-sky view that keeps the screen on, hides the system bars and tries to
 * pin the task. onCreate sets the window flags, hands the slide exit control to the layout and
 * calls startLockTask. Pause, resume and destroy are passed on to the ScreenSaverView. Back
 * presses are ignored, and the class closes itself only in exit.
 */
package com.jallania.mybabymusicboxes;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jallania.widget.SlideExitButton;

public class ScreenSaverActivity extends Activity
{
    /**
     * Immersive sticky full-screen flags, reapplied whenever the bars come back or the window
     * regains focus.
     */
    final int     flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN;
    private SlideExitButton btnExit;

    private ScreenSaverView bg;
    private ActivityManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            getWindow().getDecorView().setSystemUiVisibility(flags);
            final View decorView = getWindow().getDecorView();
            // When the system shows the bars and so clears the fullscreen flag, they are hidden
            // again at once.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
            {

                @Override
                public void onSystemUiVisibilityChange(int visibility)
                {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                    {
                        decorView.setSystemUiVisibility(flags);

                    }
                }
            });
        }
        manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        setContentView(R.layout.activity_screen_saver);
        btnExit = (SlideExitButton) findViewById(R.id.btnExit);
        // The exit control gets this activity together with its background layout and arrow image.
        btnExit.set(this, (RelativeLayout) findViewById(R.id.exitBg), (ImageView) findViewById(R.id.arraw));
        bg = (ScreenSaverView) findViewById(R.id.bg);
        startLockTask();
    }

    @Override
    protected void onPause()
    {
        bg.onPause();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        bg.onResume();
    }

    @Override
    protected void onDestroy()
    {
        bg.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            if (hasFocus)
            {
                getWindow().getDecorView().setSystemUiVisibility(flags);
            }
        }
    }

    /**
     * Pins the task only on Lollipop and newer, and only when no lock task mode is active.
     * Otherwise it tells the user the screen is already locked: through the system escape message
     * on Marshmallow and newer, and through a toast on Lollipop. Exceptions from the platform call
     * are swallowed, so the screen saver still opens unpinned.
     */
    @Override
    public void startLockTask()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if (manager.getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_NONE)
                {
                    try
                    {
                        super.startLockTask();
                    }
                    catch (Exception e)
                    {

                    }
                }
                else
                {
                    showLockTaskEscapeMessage();
                }
            }
            else
            {
                if (!manager.isInLockTaskMode())
                {
                    try
                    {
                        super.startLockTask();
                    }
                    catch (Exception e)
                    {

                    }
                }
                else
                {
                    Toast.makeText(this, getString(R.string.locked), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Unpins on Lollipop and newer and ignores any exception from the platform call.
     */
    @Override
    public void stopLockTask()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            try
            {
                super.stopLockTask();
            }
            catch (Exception e)
            {

            }
        }
    }

    /**
     * Empty so the back key cannot close the screen saver.
     */
    @Override
    public void onBackPressed()
    {

    }

    /**
     * Closes the activity; it is the only exit this class provides.
     */
    public void exit()
    {
        finish();
    }
}
