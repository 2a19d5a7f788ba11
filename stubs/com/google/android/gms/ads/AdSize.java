// Stand-in for Google Mobile Ads' AdSize (no ads SDK is served here): a banner's width and height in dp, -1 for the screen width.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize LEADERBOARD = new AdSize(728, 90);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);
    /**
     * Here 50 dp; the SDK's SMART_BANNER height is automatic.
     */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    private final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
