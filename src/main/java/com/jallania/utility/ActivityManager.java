/*
 * Base activity that sets up the static analytics and asset helpers, shows the main layout and
 * then builds the ad manager, passing pause, resume and destroy on to it.
 */
package com.jallania.utility;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;

import com.jallania.mybabymusicboxes.R;

public class ActivityManager extends Activity {
    private static final String tag = "ActivityManager";

    protected GoogleServiceManager serviceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GoogleServiceManager.init(this);
        AssetLoader.init(this);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_main);

        // Built only after both init calls and setContentView, because its constructor reads the
        // static activity and looks up the ad layout view.
        serviceManager = new GoogleServiceManager();
    }

    @Override
    protected void onPause() {
        serviceManager.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        serviceManager.onResume();
    }

    @Override
    protected void onDestroy() {
        serviceManager.onDestroy();
        super.onDestroy();
    }

    /**
     * Left empty, so the ad listener's calls to these methods do nothing here.
     */
    @Override
    public void startLockTask() {
    }

    @Override
    public void stopLockTask() {
    }

    public void exit() {
        this.finish();
    }
}
