/*
 * Holds the analytics tracking ID and banner ad unit ID as constants.
 */
package com.jallania.mybabymusicboxes;

public class IDs {
    public static final String analytics = "YOUR_ANALYTICS_TRACKING_ID";
    public static final String bannerId = "YOUR_BANNER_AD_UNIT_ID";
}
