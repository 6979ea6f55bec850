/* Stand-in for Google Mobile Ads' AdSize. */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    final int width, height;

    /**
     * This constructor is package-private here, while Google Mobile Ads makes it public for custom
     * sizes.
     */
    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
