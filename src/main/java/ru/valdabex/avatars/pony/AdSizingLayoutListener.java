/*
 * Handles the first global layout of the activity's ad container and removes itself at once. It
 * then sizes a banner to the container's measured width and creates, attaches and loads it.
 */
package ru.valdabex.avatars.pony;

import android.os.Build;
import android.view.ViewTreeObserver;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

class AdSizingLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final MainActivity activity;

    AdSizingLayoutListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {
        // Below API 16 only the older removal method exists.
        if (Build.VERSION.SDK_INT < 16) {
            activity.adContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            activity.adContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        float adWidthPixels = activity.adContainer.getMeasuredWidth();
        // A zero width creates nothing, and because the listener is already removed it never
        // retries.
        if (adWidthPixels > 0) {
            // Skips creation when a banner already exists.
            if (activity.adView == null) {
                float density = activity.getResources().getDisplayMetrics().density;
                // Converts pixels to density-independent units. For example 1080 px at density 3.0
                // gives an ad width of 360 with height 50.
                int adWidth = (int) (adWidthPixels / density);
                AdSize size = new AdSize(adWidth, 50);
                // Create an AdView and set the ad unit ID on it.
                activity.adView = new AdView(activity);
                activity.adContainer.addView(activity.adView);
                activity.adView.setAdSize(size);
                String adId = activity.getResources().getString(R.string.add_id);
                AdRequest adRequest = new AdRequest.Builder().build();
                activity.adView.setAdUnitId(adId);
                activity.adView.loadAd(adRequest);
            }
        }
    }
}
