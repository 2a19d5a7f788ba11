/*
 * Tests PlayService through MainActivity's controls. Play loops the songs' WAVs in a foreground
 * service that holds audio focus. The sleep timer counts down and stops playback when the song
 * then playing ends, and zeroed pickers cancel it. The quality toggle swaps WAV for MIDI at the
 * same fraction of the song, and focus changes pause, resume or stop playback. Host makes each WAV
 * last 500 ms and each MIDI 1000 ms, so advancing the main looper by those spans ends a song. The
 * private fields mPlayer and endTime are reached by reflection.
 */
package com.jallania.mybabymusicboxes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class PlayServiceTest {
    private PlayService service;
    private MainActivity activity;
    private CompoundButton btnPlay;
    private MediaPlayer player;

    @Before
    public void start() throws Exception {
        service = Host.playService();
        activity = Host.mainActivity().get();
        btnPlay = activity.findViewById(R.id.btnPlay);
        // The same MediaPlayer object is checked through every song change below.
        player = ReflectionHelpers.getField(service, "mPlayer");
    }

    private static void play(long millis) {
        // Advances Robolectric's main-looper clock and runs whatever falls due in that span,
        // including ShadowMediaPlayer's completion of a song.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String notificationText() {
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Text of the notification posted with id 1.
        return shadowOf(manager).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private int picker(int id) {
        return ((NumberPicker) activity.findViewById(id)).getValue();
    }

    /**
     * The countdown reads the wall clock, which no test can wind on: moving its end earlier stands
     * for the time passing, then its once-a-minute task runs.
     */
    private void tick(int seconds) throws Exception {
        // Pulling endTime back by the given seconds makes the remaining time shorter, just as if
        // that much time had passed.
        long endTime = ReflectionHelpers.getField(service, "endTime");
        ReflectionHelpers.setField(service, "endTime", endTime - seconds * 1000L);
        // Builds the nested TimerTask class PlayService$2, passing the service as its enclosing
        // instance, and runs it once as if its minute had come.
        TimerTask task = ReflectionHelpers.callConstructor(Class.forName(PlayService.class.getName() + "$2").asSubclass(TimerTask.class),
                ReflectionHelpers.ClassParameter.from(PlayService.class, service));
        task.run();
    }

    @Test
    public void playLoopsTheSongsInTheForegroundAndStopUndoesIt() throws Exception {
        btnPlay.performClick();
        assertTrue(service.getIsPlay());
        assertTrue(player.isPlaying());
        assertEquals(Host.file("musicboxes_wiegenlied.wav"), shadowOf(player).getDataSource());
        assertEquals("Timer Off", notificationText());
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertSame(service, shadowOf((AudioManager) service.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener);

        // Playback starts on songs[0]. After i spans of 500 ms the player holds songs[i % length],
        // so the last pass wraps back to songs[0].
        for (int i = 1; i <= PlayService.songs.length; i++) {
            play(500);
            assertEquals(Host.file("musicboxes_" + PlayService.songs[i % PlayService.songs.length] + ".wav"), shadowOf(player).getDataSource());
        }

        btnPlay.performClick();
        assertFalse(service.getIsPlay());
        assertFalse(player.isPlaying());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
        assertSame(service, shadowOf((AudioManager) service.getSystemService(Context.AUDIO_SERVICE)).getLastAbandonedAudioFocusListener());

        // Playing again after a stop starts on schubert rather than on the song that was loaded
        // last.
        btnPlay.performClick();
        assertEquals(Host.file("musicboxes_schubert.wav"), shadowOf(player).getDataSource());
        // onStopSong from the service also unchecks the activity's play button.
        service.onStopSong();
        assertFalse(btnPlay.isChecked());
    }

    @Test
    public void timerCountsDownAndStopsAtTheEndOfTheSong() throws Exception {
        activity.findViewById(R.id.btnTimer).performClick();
        btnPlay.performClick();
        assertTrue(service.getIsTimer());
        assertEquals("Timer On", notificationText());

        // 30 min minus 89 s leaves 28 min 31 s, which the minute picker shows as 28.
        tick(89);
        assertEquals(28, picker(R.id.mTimePicker));
        // Taking off another 28 min leaves 31 s. The picker reads 0 and the timer flag clears, but
        // the current song keeps playing.
        tick(28 * 60);
        assertEquals(0, picker(R.id.mTimePicker));
        assertFalse(service.getIsTimer());
        assertTrue(player.isPlaying());

        // 500 ms ends that WAV. Playback then stops, the notification reads Timer complete, and
        // the pickers reset to 0 h 30 min.
        play(500);
        assertFalse(service.getIsPlay());
        assertFalse(btnPlay.isChecked());
        assertEquals("Timer complete", notificationText());
        assertEquals(0, picker(R.id.hTimePicker));
        assertEquals(30, picker(R.id.mTimePicker));
    }

    @Test
    public void zeroOnThePickersCancelsTheTimerAndTimerOnAtZeroSetsThirtyMinutes() throws Exception {
        CompoundButton btnTimer = activity.findViewById(R.id.btnTimer);
        btnTimer.performClick();
        btnPlay.performClick();
        // With the hour already at 0, a minute of 0 cancels the timer while playback goes on.
        MainActivityTest.turn(activity, R.id.mTimePicker, 0);
        assertFalse(btnTimer.isChecked());
        assertFalse(service.getIsTimer());
        assertEquals("Timer Off", notificationText());

        // Switching the timer on while both pickers read zero sets 30 minutes.
        btnTimer.performClick();
        assertEquals(30, picker(R.id.mTimePicker));
        assertTrue(service.getIsTimer());
        service.onStopSong();
    }

    @Test
    public void qualitySwitchResumesTheOtherFileAtTheSameFraction() throws Exception {
        // Halfway through the half-second WAV; the clock moves a little with each click.
        btnPlay.performClick();
        // 250 ms is halfway through the WAV. play(0) runs the posted switch without moving the
        // clock, and 500 ms of the 1000 ms MIDI gives the same 0.5 fraction within 0.05.
        play(250);
        activity.findViewById(R.id.btnHqs).performClick();
        play(0);
        assertEquals(Host.file("m_wiegenlied.mid"), shadowOf(player).getDataSource());
        assertEquals(0.5, player.getCurrentPosition() / 1000.0, 0.05);
        assertTrue(player.isPlaying());

        activity.findViewById(R.id.btnHqs).performClick();
        play(0);
        assertEquals(Host.file("musicboxes_wiegenlied.wav"), shadowOf(player).getDataSource());
        // Going back to the WAV divides by its 500 ms length to get the fraction.
        assertEquals(0.5, player.getCurrentPosition() / 500.0, 0.05);
    }

    @Test
    public void audioFocusLossStopsTransientLossPausesAndGainResumes() throws Exception {
        btnPlay.performClick();
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf((AudioManager) service.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;

        // A transient loss pauses the player but leaves the play state on.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.isPlaying());
        assertTrue(service.getIsPlay());
        assertEquals("Paused", notificationText());

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.isPlaying());
        assertEquals("Timer Off", notificationText());

        // A permanent loss ends playback and unchecks the play button.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(service.getIsPlay());
        assertFalse(btnPlay.isChecked());
        assertEquals("Stopped", notificationText());
    }
}
