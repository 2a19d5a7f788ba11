package com.jallania.mybabymusicboxes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The part of the host that a device plays and Robolectric leaves out: bindService hands on
 * PlayService's own binder, and the media decoder tells each song's length.
 */
final class Host {
    static final int songMs = 500;

    static PlayService playService() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(songMs, 0));
        Application application = RuntimeEnvironment.getApplication();
        PlayService service = Robolectric.setupService(PlayService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, PlayService.class), service.onBind(null));
        return service;
    }
}
