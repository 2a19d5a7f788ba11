// Stand-in for Google Mobile Ads' AdRequest (no ads SDK is served here): holds what the builder was given.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    final boolean childDirected;
    final List<String> testDevices;
    final List<String> keywords;

    private AdRequest(Builder builder) {
        childDirected = builder.childDirected;
        testDevices = builder.testDevices;
        keywords = builder.keywords;
    }

    @Override
    public String toString() {
        return "AdRequest{childDirected=" + childDirected + ", testDevices=" + testDevices + ", keywords=" + keywords + "}";
    }

    public static final class Builder {
        private boolean childDirected;
        private final List<String> testDevices = new ArrayList<>();
        private final List<String> keywords = new ArrayList<>();

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            this.childDirected = childDirected;
            return this;
        }

        public Builder addTestDevice(String device) {
            testDevices.add(device);
            return this;
        }

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
