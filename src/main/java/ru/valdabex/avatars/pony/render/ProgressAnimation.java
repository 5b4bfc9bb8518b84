/*
 * Extends a translate animation so callers can poll how far it has run, by storing the
 * interpolated time of each applied frame and returning it from getProgress.
 */
package ru.valdabex.avatars.pony.render;

import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

/**
 * Class that performs the animation and lets you know the animation elapsed (0/1)
 */
public class ProgressAnimation extends TranslateAnimation {
    private float progress = 0;

    public ProgressAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        super(fromXDelta, toXDelta, fromYDelta, toYDelta);
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // This is the interpolator's output rather than raw elapsed time, and it stays 0 until the
        // first frame is applied.
        progress = interpolatedTime;
    }
}
