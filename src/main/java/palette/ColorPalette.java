/*
 * Holds one colour, parsed once from its hex string when the enum loads and returned by getColor.
 */
package palette;

import android.graphics.Color;

/**
 * Colours of the letter avatars.
 */
public enum ColorPalette {
    DEFAULT(Color.parseColor("#128C7E"));

    private final int color;

    ColorPalette(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
