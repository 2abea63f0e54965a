/*
 * Stand-in for the kankan wheel library's NumericWheelAdapter: the number-range adapter of a
 * small working WheelView replacement.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * A wheel adapter over the whole numbers from a minimum to a maximum, both included; item 0 is
 * the minimum.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private final int minValue;

    private final int maxValue;

    /**
     * @param context the context the item views are made with
     * @param minValue the first number
     * @param maxValue the last number; if below minValue the adapter has no items
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        // Clamped to 0 here when the maximum is below the minimum; the library does not clamp.
        return Math.max(0, maxValue - minValue + 1);
    }

    @Override
    protected CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return Integer.toString(minValue + index);
    }
}
