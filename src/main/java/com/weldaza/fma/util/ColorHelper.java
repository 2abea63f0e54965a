package com.weldaza.fma.util;

import android.graphics.Color;

/**
 * Works on ARGB colours: translucent variants, shades for borders and fills, and a readable text
 * colour for a background.
 */
public class ColorHelper {

    private static final String TAG = ColorHelper.class.getSimpleName();

    /** Perceived brightness (0-255) at or above which a colour counts as light. */
    private static final int LIGHT_THRESHOLD = 150;

    /**
     * @return the colour with its alpha multiplied by factor, for example 0.7 for a hint colour
     */
    public static int adjustAlpha(int color, float factor) {
        // A factor of 0.4 on an opaque colour gives alpha 255 × 0.4 = 102.
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Shifts a colour away from its own brightness: a light colour is darkened to factor of its
     * channels, a dark one is lightened by the same amount towards white, so the result stands out
     * on either. A factor of 1 returns the colour unchanged.
     */
    public static int colorByDarkeningOrLighteningTo(int color, float factor) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        if (isLight(color)) {
            red = Math.round(red * factor);
            green = Math.round(green * factor);
            blue = Math.round(blue * factor);
        } else {
            // Lightening moves each channel (1 - factor) of the way to 255: red 40 with factor 0.8
            // gives 40 + 215 × 0.2 = 83.
            red = Math.round(red + (255 - red) * (1 - factor));
            green = Math.round(green + (255 - green) * (1 - factor));
            blue = Math.round(blue + (255 - blue) * (1 - factor));
        }
        // Clamping keeps channels in 0-255 for a factor above 1 or below 0; alpha is kept as it
        // was.
        return Color.argb(Color.alpha(color), clamp(red), clamp(green), clamp(blue));
    }

    /**
     * @return black on a light background, white on a dark one
     */
    public static int textColorForBackground(int backgroundColor) {
        return isLight(backgroundColor) ? Color.BLACK : Color.WHITE;
    }

    private static boolean isLight(int color) {
        // The weights sum to 1000, so brightness stays within 0-255. Pure green gives 255 × 587 /
        // 1000 = 149, just under the threshold, so it counts as dark.
        int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return brightness >= LIGHT_THRESHOLD;
    }

    private static int clamp(int channel) {
        return Math.max(0, Math.min(255, channel));
    }
}
