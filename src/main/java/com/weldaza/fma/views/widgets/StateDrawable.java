/*
 * Each setter stores a colour and re-tints at once from the current state. onStateChange picks a
 * colour and applies it as an SRC_IN filter over every layer.
 */
package com.weldaza.fma.views.widgets;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * A layer list that tints its layers by the state of the view it is drawn for: one colour when
 * normal, one when pressed (or focused, or selected) and one when disabled.
 */
public class StateDrawable extends LayerDrawable {

    private static final String TAG = StateDrawable.class.getSimpleName();

    private int normalColor;
    private int pressedColor;
    private int disabledColor;

    public StateDrawable(Drawable[] layers) {
        super(layers);
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        onStateChange(getState());
    }

    public void setPressedColor(int pressedColor) {
        this.pressedColor = pressedColor;
        onStateChange(getState());
    }

    public void setDisabledColor(int disabledColor) {
        this.disabledColor = disabledColor;
        onStateChange(getState());
    }

    @Override
    public boolean isStateful() {
        // Returning true makes the owning view pass its state changes down; without it,
        // onStateChange would not run on press or enable.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean enabled = false;
        boolean pressed = false;
        for (int state : states) {
            if (state == android.R.attr.state_enabled) {
                enabled = true;
            } else if (state == android.R.attr.state_pressed || state == android.R.attr.state_focused
                    || state == android.R.attr.state_selected) {
                pressed = true;
            }
        }
        // Disabled always wins. For example, states {pressed} without enabled give disabledColor,
        // {enabled, focused} give pressedColor, and {enabled} gives normalColor.
        int color = !enabled ? disabledColor : (pressed ? pressedColor : normalColor);
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
        invalidateSelf();
        return super.onStateChange(states);
    }
}
