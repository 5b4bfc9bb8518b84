package ru.valdabex.avatars.pony.views;

/**
 * Receives the colour as it is set on the picker and as a touch changes it.
 */
public interface OnColorChangeListener {
    /**
     * Called for every set, including -1 from resetColor; onColorChanged comes only from touches.
     */
    void onColorSet(int color);

    void onColorChanged(int color);
}
