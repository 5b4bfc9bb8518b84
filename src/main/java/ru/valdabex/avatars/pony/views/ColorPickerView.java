/*
 * Draws a horizontal band of fully saturated hues running from red back round to red, and turns a
 * touch into a colour. The current colour is marked with an 8-pixel black bar at its hue.
 * setUsedColor and resetColor set the colour from code and report it through onColorSet, while a
 * touch reports through onColorChanged. usedColor is shared with onDraw, and the listener must be
 * set before either path runs.
 */
package ru.valdabex.avatars.pony.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A band of hues; a touch picks the hue under the finger. The picked colour is marked with a bar,
 * and -1 means no colour picked.
 */
public class ColorPickerView extends View {
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    private final Paint paint = new Paint();
    private OnColorChangeListener listener;
    private int usedColor = -1;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    public void setUsedColor(int color) {
        usedColor = color;
        invalidate();
        listener.onColorSet(color);
    }

    public void resetColor() {
        setUsedColor(-1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setShader(new LinearGradient(0, 0, getWidth(), 0, HUES, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setShader(null);
        if (usedColor != -1) {
            float[] hsv = new float[3];
            Color.colorToHSV(usedColor, hsv);
            // Hue 0 to 360 maps linearly onto the width: a blue of hue 240 on a 300-pixel view
            // centres the bar at x = 200.
            float x = hsv[0] / 360 * getWidth();
            paint.setColor(Color.BLACK);
            canvas.drawRect(x - 4, 0, x + 4, getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamping to width - 1 keeps the hue below 360 and pins touches outside the view to the
        // nearest edge; saturation and value are always 1.
        float x = Math.max(0, Math.min(event.getX(), getWidth() - 1));
        usedColor = Color.HSVToColor(new float[]{360 * x / getWidth(), 1, 1});
        invalidate();
        listener.onColorChanged(usedColor);
        return true;
    }
}
