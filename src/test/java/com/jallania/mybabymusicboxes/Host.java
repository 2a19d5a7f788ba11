package com.jallania.mybabymusicboxes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * The part of the host that a device plays and Robolectric leaves out: bindService hands on
 * PlayService's own binder, and the media decoder knows which file a descriptor reads and how long
 * it plays (the placeholder WAVs last half a second, the MIDIs one second).
 */
public final class Host {
    /**
     * Set by the descriptor transform, then read by the media info provider to pick a duration.
     */
    private static String opened;

    public static PlayService playService() throws IOException {
        Application application = RuntimeEnvironment.getApplication();
        // Real path, so it compares equal to the resolved targets of the /proc/self/fd links.
        Path filesDir = application.getFilesDir().toPath().toRealPath();
        DataSource.setFileDescriptorTransform((fd, offset) -> opened = openFile(filesDir));
        // Any name not ending .wav, including an error text from openFile, counts as one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(opened.endsWith(".wav") ? 500 : 1000, 0));
        PlayService service = Robolectric.setupService(PlayService.class);
        // Must be set before MainActivity binds, or bindService gets no binder.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, PlayService.class), service.onBind(null));
        return service;
    }

    /** MainActivity as its launcher starts it, once its first messages have run. */
    public static ActivityController<MainActivity> mainActivity() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup() leaves posted messages queued; idling runs them before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The data source of the app's private file of that name. */
    static DataSource file(String name) throws IOException {
        return DataSource.toDataSource(RuntimeEnvironment.getApplication().getFilesDir().toPath().toRealPath().resolve(name).toString());
    }

    // While MediaPlayer takes a descriptor, the file it reads is the only private file open.
    private static String openFile(Path filesDir) {
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            // With no private file open the result is filesDir itself.
            return fds.map(Host::target).filter(path -> filesDir.equals(path.getParent())).findFirst().orElse(filesDir).toString();
        } catch (IOException e) {
            return e.toString();
        }
    }

    private static Path target(Path fd) {
        try {
            return Files.readSymbolicLink(fd);
        } catch (IOException e) {
            // A link that cannot be read keeps its fd path, which never has filesDir as parent.
            return fd;
        }
    }
}
