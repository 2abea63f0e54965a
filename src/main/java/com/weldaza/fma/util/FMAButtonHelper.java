package com.weldaza.fma.util;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

/**
 * Colours the app's buttons.
 */
public class FMAButtonHelper {

    private static final String TAG = FMAButtonHelper.class.getSimpleName();

    /** How much a pressed button is shaded. */
    private static final float PRESSED_SHADE = 0.8f;

    /** Alpha factor of a disabled button. */
    private static final float DISABLED_ALPHA = 0.4f;

    /**
     * Gives the button a flat background of the colour, shaded while pressed and faded while
     * disabled.
     */
    public static void setButtonBackgroundColor(Button button, int color) {
        StateListDrawable background = new StateListDrawable();
        // The first state that matches wins, so disabled comes before pressed and the empty
        // default must come last, or it would match every state.
        background.addState(new int[] { -android.R.attr.state_enabled },
                new ColorDrawable(ColorHelper.adjustAlpha(color, DISABLED_ALPHA)));
        background.addState(new int[] { android.R.attr.state_pressed },
                new ColorDrawable(ColorHelper.colorByDarkeningOrLighteningTo(color, PRESSED_SHADE)));
        background.addState(new int[] {}, new ColorDrawable(color));
        button.setBackgroundDrawable(background);
        // The text colour follows the normal colour only, not the pressed or faded shades.
        button.setTextColor(ColorHelper.textColorForBackground(color));
    }
}
