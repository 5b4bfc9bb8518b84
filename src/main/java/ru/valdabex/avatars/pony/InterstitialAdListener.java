/*
 * Reloads the activity's interstitial whenever one is closed, so showInterstitialAd has a fresh ad
 * available next time.
 */
package ru.valdabex.avatars.pony;

import com.google.android.gms.ads.AdListener;

class InterstitialAdListener extends AdListener {
    final MainActivity activity;

    InterstitialAdListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onAdClosed() {
            activity.loadInterstitialAd();

        }
    }
