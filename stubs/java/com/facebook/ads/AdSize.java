/* Stand-in for Facebook Audience Network's AdSize. */
package com.facebook.ads;

public final class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize(250);
    final int height;

    AdSize(int height) {
        this.height = height;
    }
}
