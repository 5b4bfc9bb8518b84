/*
 * Checks AvatarRenderer.calculateInSampleSize, computeCropBounds and the ProportionUtils ratios on
 * hand-built inputs. size builds decode options that carry only a width and height, and patch
 * draws one opaque black rectangle on a transparent 256-pixel square.
 */
package ru.valdabex.avatars.pony.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rapid.decoder.math.ProportionUtils;

/** The public helpers (JOBS.md 12). */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    static BitmapFactory.Options size(int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return options;
    }

    static Bitmap patch(int left, int top, int right, int bottom) {
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawRect(left, top, right, bottom, new Paint());
        return bitmap;
    }

    @Test
    public void sampleSizeTakesTheSmallerRoundedRatioAndNeverUpscales() {
        // For 1000 by 600 against 256 by 256, the ratios round to 4 and 2 and the smaller, 2, is
        // taken. 100 by 200 is already smaller than the target, so no downsampling is done and the
        // size stays 1.
        assertEquals(2, AvatarRenderer.calculateInSampleSize(size(1000, 600), 256, 256));
        assertEquals(1, AvatarRenderer.calculateInSampleSize(size(100, 200), 256, 256));
    }

    @Test
    public void cropBoundsSquareTheOpaqueArea() {
        assertArrayEquals(new int[]{40, 50, 99}, AvatarRenderer.computeCropBounds(patch(40, 50, 140, 100), 256, 256, 0));
    }

    @Test
    public void cropBoundsPadATinyPatch() {
        assertArrayEquals(new int[]{85, 85, 33}, AvatarRenderer.computeCropBounds(patch(100, 100, 104, 104), 256, 256, 0));
    }

    @Test
    public void cropBoundsSlideBackInsideAtAnEdge() {
        assertArrayEquals(new int[]{100, 157, 99}, AvatarRenderer.computeCropBounds(patch(100, 230, 200, 256), 256, 256, 0));
    }

    @Test
    public void cropBoundsMergeIntoOneSquareCoveringBoth() {
        assertArrayEquals(new int[]{20, 77, 179}, AvatarRenderer.computeCropBounds(patch(150, 120, 200, 170), 20, 100, 40));
    }

    @Test
    public void proportionsScaleBothWays() {
        assertEquals(20f, ProportionUtils.scaleByRatio(5, 10, 40), 0);
        assertEquals(5f, ProportionUtils.scaleByInverseRatio(4, 10, 2), 0);
    }
}
