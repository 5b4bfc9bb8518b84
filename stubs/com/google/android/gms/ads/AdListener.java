/*
 * Stand-in for the ad service's listener (an ad service is not rebuilt here).
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    /**
     * Only onAdClosed here; the library's listener has more callbacks.
     */
    public void onAdClosed() {
    }
}
