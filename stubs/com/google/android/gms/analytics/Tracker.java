// Stand-in for Google Analytics' Tracker (no analytics SDK or server is here): keeps the fields it is set and logs
// each hit it is sent together with them.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private static final String tag = "Tracker";

    private final Map<String, String> fields = new HashMap<>();

    Tracker(String trackingId) {
        fields.put("tid", trackingId);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        fields.put("adid", String.valueOf(enabled));
    }

    public void setScreenName(String name) {
        fields.put("cd", name);
    }

    public void setScreenResolution(int width, int height) {
        fields.put("sr", width + "x" + height);
    }

    public void setAppId(String appId) {
        fields.put("aid", appId);
    }

    public void setLanguage(String language) {
        fields.put("ul", language);
    }

    public void setAppVersion(String version) {
        fields.put("av", version);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(fields);
        sent.putAll(hit);
        // Only logs the hit, unlike the real Tracker, which dispatches it.
        Log.i(tag, sent.toString());
    }
}
