/*
 * Stand-in for the ad service's banner size (an ad service is not rebuilt here): a size in dp.
 */
package com.google.android.gms.ads;

public class AdSize {
    /** The fixed banner size portrait uses. */
    public static final AdSize BANNER = new AdSize(320, 50);

    final int widthDp;
    final int heightDp;

    public AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
