/*
 * Checks MainActivity from launch through its controls. At start, each song is copied into private
 * files as a MIDI and a WAV, the background is screen-sized, and the settings take their defaults.
 * A song file that can't be written brings up a low-memory dialog. The tests also cover the
 * vibrate toggle and its notification-policy access, settings that survive a pause, and leaving by
 * the exit button or a double back press. Each test binds PlayService through Host before building
 * the activity, and pickers are moved through turn so that their listeners run.
 */
package com.jallania.mybabymusicboxes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.NumberPicker;

import com.jallania.widget.ImageToggleButten;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Reads the checked state of the ImageToggleButten with that id.
     */
    private static boolean on(MainActivity activity, int id) {
        return ((ImageToggleButten) activity.findViewById(id)).isChecked();
    }

    /**
     * Compares the timer toggle, the high-quality toggle and the hour and minute pickers in one
     * call. After a first start they read timer off, high quality on, 0 h 30 min.
     */
    private static void assertSettings(MainActivity activity, boolean timer, boolean hqs, int hour, int minute) {
        assertEquals(timer, on(activity, R.id.btnTimer));
        assertEquals(hqs, on(activity, R.id.btnHqs));
        assertEquals(hour, ((NumberPicker) activity.findViewById(R.id.hTimePicker)).getValue());
        assertEquals(minute, ((NumberPicker) activity.findViewById(R.id.mTimePicker)).getValue());
    }

    /** Turns a picker as a finger would, which is what calls its listener. */
    static void turn(MainActivity activity, int id, int value) {
        NumberPicker picker = activity.findViewById(id);
        int old = picker.getValue();
        // setValue alone doesn't reach the change listener, so the listener is then called by hand
        // with the old and new values.
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    @Test
    public void startCopiesSongsDrawsBackgroundAndBindsPlayService() throws Exception {
        Host.playService();
        MainActivity activity = Host.mainActivity().get();

        for (String song : PlayService.songs) {
            byte[] mid = Files.readAllBytes(new File(activity.getFilesDir(), "m_" + song + ".mid").toPath());
            byte[] wav = Files.readAllBytes(new File(activity.getFilesDir(), "musicboxes_" + song + ".wav").toPath());
            // The first four bytes show the file type: MThd opens a standard MIDI file and RIFF
            // opens a WAV.
            assertArrayEquals("MThd".getBytes(), Arrays.copyOf(mid, 4));
            assertArrayEquals("RIFF".getBytes(), Arrays.copyOf(wav, 4));
        }
        BitmapDrawable bg = (BitmapDrawable) activity.findViewById(R.id.bgLayout).getBackground();
        // The background bitmap is scaled to the display's full width and height in pixels.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, bg.getBitmap().getWidth());
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, bg.getBitmap().getHeight());
        assertEquals(View.GONE, activity.findViewById(R.id.intro).getVisibility());
        assertTrue(activity.findViewById(R.id.btnPlay).isClickable());
        assertSettings(activity, false, true, 0, 30);
    }

    @Test
    public void unwritableSongShowsLowMemoryAndOkOrBackTwiceFinishes() throws Exception {
        Host.playService();
        File wav = new File(RuntimeEnvironment.getApplication().getFilesDir(), "musicboxes_brahms.wav");
        // A directory at the WAV's path makes the copy fail, which is what brings up the dialog.
        // mkdirs returns true only when it created the directory.
        assertTrue(wav.mkdirs());
        MainActivity activity = Host.mainActivity().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the positive button posted, so the finish takes effect
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // The directory is still there, so the next launch shows the dialog again. Cancelling it
        // keeps the activity, and it then takes two back presses to finish.
        wav.mkdirs();
        activity = Host.mainActivity().get();
        ShadowDialog.getLatestDialog().cancel();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vibrateToggleSwitchesRingerOnceAccessIsGranted() throws Exception {
        Host.playService();
        MainActivity activity = Host.mainActivity().get();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        View btnVibe = activity.findViewById(R.id.btnVibe);

        btnVibe.performClick();
        // Without notification-policy access, the toggle opens the access settings screen and
        // leaves the ringer at normal.
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        btnVibe.performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        btnVibe.performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        // A ringer change made outside the app reaches the toggle through the broadcast once the
        // looper idles; silent also shows as on.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        activity.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(on(activity, R.id.btnVibe));
    }

    @Test
    public void pauseSavesSettingsThatTheNextStartShows() throws Exception {
        Host.playService();
        ActivityController<MainActivity> controller = Host.mainActivity();
        MainActivity activity = controller.get();
        // After these turns and a high-quality tap, the next start reads timer on, high quality
        // off, 1 h 15 min.
        turn(activity, R.id.hTimePicker, 1);
        turn(activity, R.id.mTimePicker, 15);
        activity.findViewById(R.id.btnHqs).performClick();
        // Taking the controller through pause, stop and destroy is what saves the settings; the
        // following mainActivity call builds a fresh activity that shows them.
        controller.pause().stop().destroy();

        assertSettings(Host.mainActivity().get(), true, false, 1, 15);
    }

    @Test
    public void exitButtonOrSecondBackWithinAMomentFinishes() throws Exception {
        Host.playService();
        MainActivity activity = Host.mainActivity().get();
        activity.findViewById(R.id.btnExit).performClick();
        assertTrue(activity.isFinishing());

        activity = Host.mainActivity().get();
        activity.onBackPressed();
        // The first back press only shows the exit toast.
        assertEquals(activity.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        // After a 1.6 s wait, the next press counts as a new first press and doesn't finish; the
        // immediate third press does.
        Thread.sleep(1600);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
