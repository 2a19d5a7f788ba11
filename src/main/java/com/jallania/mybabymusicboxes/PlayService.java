/*
 * Plays a fixed list of bundled music-box tunes in a loop through one MediaPlayer, as a bound
 * service with a status notification and an optional sleep timer. A client gets the service
 * through LocalBinder, registers a Callback, and calls onPlaySong, setTimer, onHqs and onStopSong.
 * onPlaySong advances the song index, loads the file through initPlayer and reapplies the stored
 * timer. onCompletion then moves to the next song until the timer has run out. Audio focus changes
 * pause, resume or stop playback, and the timer task runs on its own thread, sharing timer, time
 * and endTime with setTimer and onStopSong under the service's lock.
 */
package com.jallania.mybabymusicboxes;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.jallania.utility.AssetLoader;
import com.jallania.utility.GoogleServiceManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class PlayService extends Service implements MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener
{
    private static final String tag = "PlayService";
    /**
     * Base names of the tunes. initPlayer prefixes each with "musicboxes_" for the wav form or
     * "m_" for the mid form, and index cycles through them modulo the length.
     */
    public static final String[] songs = {"wiegenlied", "schubert", "brahms", "island", "littlestar"};
    private MediaPlayer mPlayer;
    private AudioManager audioManager;
    private NotificationManager mNotificationManager;
    private PendingIntent notifyPendingIntent;
    /**
     * Receives timer ticks, timer completion and stop events. Null means no listener, and every
     * call site checks for it.
     */
    private Callback callback = null;

    // Binder given to clients
    private final IBinder mBinder = new LocalBinder();
    private Timer timer = null;
    private int time = 0;
    private long startTime, endTime;
    /**
     * isTimerStop marks that the timer has run out, so onCompletion stops instead of starting the
     * next song. isBind tracks the service's binding to itself made in onPlaySong.
     */
    private boolean isTimerStop = false, isBind;
    /**
     * Starts at the last song so the first onPlaySong wraps it to the first: (4 + 1) % 5 = 0.
     */
    private int index = 4;
    /**
     * Open asset stream for the current song, held from loading until playback starts and closed
     * by initPlayer or onStopSong.
     */
    private FileInputStream fileInputStream = null;
    /**
     * Connection the service uses to bind to itself while playing. It only records whether that
     * binding is active, so onStopSong unbinds just once.
     */
    private ServiceConnection mConnection = new ServiceConnection()
    {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            Log.d(tag, "ServiceConnection");
            isBind = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            Log.d(tag, "onServiceDisconnected");
            isBind = false;
        }
    };
    private NotificationCompat.Builder mBuilder;

    /**
     * Timer period in milliseconds: the first tick comes one minute after the timer starts and
     * then every minute.
     */
    static final int delay = 60000;

    /**
     * onTime is called from the Timer's background thread with the whole minutes left.
     * onTimeComplete runs when the song playing at expiry ends, and onSongStop runs from every
     * onStopSong.
     */
    interface Callback
    {
        void onTimeComplete();
        void onTime(int time);
        void onSongStop();
    }

    public void setTimeCallback(Callback callback)
    {
        this.callback = callback;
    }

    /**
     * Lets a client in the same process get the service object from onBind and call its methods
     * directly.
     */
    public class LocalBinder extends Binder
    {
        PlayService getService()
        {
            // Return this service instance so clients can call public methods
            return PlayService.this;

        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        Log.d(tag, "onBind");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        Log.d(tag, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent)
    {
        Log.d(tag, "onRebind");
        super.onRebind(intent);
    }

    /**
     * Gain restarts a paused player and rebuilds the notification. A permanent loss stops
     * everything, and a transient loss pauses and keeps an ongoing Paused notice. Ducking leaves
     * playback unchanged.
     */
    @Override
    public void onAudioFocusChange(int focusChange)
    {
        Log.d(tag, "onAudioFocusChange");
        switch (focusChange)
        {
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                Log.d(tag, "AUDIOFOCUS_GAIN");
                // resume playback
                if (!mPlayer.isPlaying())
                {
                    try
                    {
                        mPlayer.start();
                        if (timer == null)
                        {
                            // With no countdown running the notification says the timer is off;
                            // otherwise timeUpdate shows the end time.
                            setNotification("Timer Off", true);
                        }
                        else
                        {
                            timeUpdate();
                        }
                    }
                    catch (Exception e)
                    {
                        // If start throws, the service is fully stopped and a dismissible Stopped
                        // notice is posted.
                        onStopSong();
                        setNotification("Stopped", false);
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                Log.d(tag, "AUDIOFOCUS_LOSS");
                onStopSong();
                setNotification("Stopped", false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.d(tag, "AUDIOFOCUS_LOSS_TRANSIENT");
                if (mPlayer.isPlaying())
                {
                    mPlayer.pause();
                    setNotification("Paused", true);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                break;
        }
    }


    /**
     * Stores the minutes and recomputes endTime from now even when not playing, so onPlaySong can
     * apply them later through setTimer(time). While playing, 0 cancels any countdown. A positive
     * value starts a repeating task only if none exists; otherwise the running task just reads the
     * new endTime. For example, 30 gives endTime = now + 1,800,000 ms.
     */
    public synchronized void setTimer(int minutes)
    {
        Log.d(tag, "setTimer");
        this.isTimerStop = false;
        this.time = minutes;
        startTime = System.currentTimeMillis();
        endTime = System.currentTimeMillis() + (time * 60000);
        if (getIsPlay())
        {
            if (minutes == 0)
            {
                if (timer != null)
                {
                    timer.cancel();
                    timer = null;
                }
                setForeground("Timer Off");
            }
            else
            {
                if (timer == null)
                {
                    setForeground("Timer On");
                    timer = new Timer();
                    timer.schedule(new TimerTask()
                    {

                        @Override
                        public void run()
                        {
                            // Runs on the timer's thread, so it takes the lock that setTimer and
                            // onStopSong hold, and does nothing once they have dropped the timer.
                            synchronized (PlayService.this)
                            {
                                if (timer == null)
                                {
                                    return;
                                }
                                // The cast applies to the difference, then integer division
                                // truncates to whole minutes: 90,000 ms left gives 1, and 59,999
                                // ms gives 0 and ends the countdown. Playback is not cut here;
                                // isTimerStop lets the current song finish.
                                time = (int) (endTime - System.currentTimeMillis()) / 60000;
                                if (time <= 0)
                                {
                                    timer.cancel();
                                    timer = null;
                                    isTimerStop = true;
                                }
                                if (callback != null)
                                {
                                    callback.onTime(time);
                                }
                            }
                        }
                    }, delay, delay);
                }
            }
        }
    }

    /**
     * Shows the end time as month/day/hour:minute in the ongoing notification. A stored time of 0
     * or a stopped player leaves the notification as it is.
     */
    public void timeUpdate()
    {
        if (time != 0 && getIsPlay())
        {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/HH:mm");
            Date resultdate = new Date(endTime);
            setNotification("Timer On ~ " + sdf.format(resultdate), true);
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d(tag, "onCreate");
        mPlayer = new MediaPlayer();
        mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Tapping the notification opens MainActivity.
        notifyPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(), MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Create the notification object
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.nicon).setContentIntent(notifyPendingIntent).setContentTitle(getString(R.string.app_name)).setAutoCancel(false);
    }

    /**
     * Puts the service in the foreground with the given text. It shares notification id 1 with
     * setNotification, so each replaces the other's notice.
     */
    private void setForeground(String text)
    {
        Log.d(tag, "setNotification " + text);
        mBuilder.setContentText(text).setOngoing(true);
        startForeground(1, mBuilder.build());
    }

    /**
     * Posts or updates notification 1 without changing foreground state. With ongoing false the
     * user can swipe it away, which is how the stop paths leave a final status after onStopSong
     * has removed the foreground notice.
     */
    private void setNotification(String text, boolean ongoing)
    {
        Log.d(tag, "setNotificationCleared " + text);
        mBuilder.setContentText(text).setOngoing(ongoing);
        mNotificationManager.notify(1, mBuilder.build());
    }

    /**
     * Starts the next song from its beginning and keeps the service bound to itself until
     * onStopSong. It then reapplies the stored minutes, which after a partial countdown are the
     * last reported minutes, measured again from now; this also puts the service in the foreground
     * when no countdown exists.
     */
    public void onPlaySong()
    {
        Log.d(tag, "onPlaySong ");
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        isPlay = true;
        isTimerStop = false;
        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent intent = new Intent(this, PlayService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        // Advances cyclically, so repeated calls step through all songs: 4 becomes 0, and 0
        // becomes 1.
        index++;
        index %= songs.length;
        initPlayer(0f);
        setTimer(time);
    }

    /**
     * proguess is the fraction of the track, 0 to 1, where playback begins, and 0 skips the seek.
     * For 0.25 of a 200,000 ms track it seeks to 50,000 ms. isHqs picks the wav or mid asset for
     * songs[index].
     */
    private void initPlayer(float proguess)
    {
        Log.d(tag, "initPlayer ");
        // Closes a stream left open by an earlier failed load before replacing it.
        if (fileInputStream != null)
        {
            try
            {
                fileInputStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        try
        {
            if (isHqs)
            {
                fileInputStream = AssetLoader.getMedia(getApplicationContext(), "musicboxes_" + songs[index], "wav");
            }
            else
            {
                fileInputStream = AssetLoader.getMedia(getApplicationContext(), "m_" + songs[index], "mid");
            }
        }
        catch (Exception e)
        {
            GoogleServiceManager.sendExcption(e);
            // A missing file stops playback and leaves a dismissible error notice.
            onStopSong();
            setNotification("Error : Cannot find sound file.", false);
            return;
        }
        try
        {
            // reset returns the player to its idle state, so a new data source can be set after an
            // earlier song or stop.
            mPlayer.reset();
            mPlayer.setDataSource(fileInputStream.getFD());
            mPlayer.prepare();
            if (proguess != 0f)
            {
                mPlayer.seekTo((int)(mPlayer.getDuration() * proguess));
            }
            mPlayer.start();
            // The stream is closed once playback has started from its descriptor.
            fileInputStream.close();
            fileInputStream = null;
        }
        catch (Exception e)
        {
            GoogleServiceManager.sendExcption(e);
        }
    }

    /**
     * Synchronized with setTimer and the timer task, so the countdown is cancelled and cleared as
     * one step. It clears playback state, drops audio focus, releases the self-binding and removes
     * the foreground notice before notifying the callback. Callers that want a final status post
     * it afterwards, since this cancels notification 1.
     */
    public synchronized void onStopSong()
    {
        Log.d(tag, "onStopSong");
        isPlay = false;
        audioManager.abandonAudioFocus(this);
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
        if (mPlayer.isPlaying())
        {
            mPlayer.stop();
        }
        mPlayer.reset();
        if (fileInputStream != null)
        {
            try
            {
                fileInputStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                fileInputStream = null;
            }
        }

        if (isBind)
        {
            unbindService(mConnection);
            isBind = false;
        }
        stopForeground(true);
        mNotificationManager.cancel(1);
        if (callback != null)
        {
            callback.onSongStop();
        }
    }

    /**
     * After the timer has expired, the session ends at this song boundary; otherwise the next song
     * in the cycle starts from its beginning.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer)
    {
        Log.d(tag, "onCompletion");
        if (isTimerStop)
        {
            if (callback != null)
            {
                callback.onTimeComplete();
            }
            onStopSong();
            setNotification("Timer complete", false);
        }
        else
        {
            index++;
            index %= songs.length;
            initPlayer(0f);
        }
    }

    @Override
    public void onDestroy()
    {
        Log.d(tag, "onDestroy");
        mPlayer.release();
    }

    /**
     * Set by onPlaySong and cleared by onStopSong. A pause for a transient focus loss leaves it
     * true.
     */
    private boolean isPlay = false;

    public boolean getIsPlay()
    {
        Log.d(tag, "getIsPlay");
        return isPlay;
    }

    /**
     * True only while a countdown task is scheduled.
     */
    public boolean getIsTimer()
    {
        Log.d(tag, "getIsTimer");
        return timer != null;
    }

    public int getTime()
    {
        Log.d(tag, "getTime");
        return time;
    }

    private boolean isHqs = false;

    /**
     * Switching quality while a song plays restarts it in the other format at the same fraction of
     * its length; 30,000 ms into a 120,000 ms track resumes at 0.25 of the new file. If nothing is
     * playing, the new choice applies at the next initPlayer.
     */
    public void onHqs(boolean hqs)
    {
        Log.d(tag, "onHqs");
        if (isHqs != hqs)
        {
            isHqs = hqs;
            if (mPlayer.isPlaying())
            {
                float progress = (float) mPlayer.getCurrentPosition() / mPlayer.getDuration();
                mPlayer.stop();
                initPlayer(progress);
            }
        }
    }


}
