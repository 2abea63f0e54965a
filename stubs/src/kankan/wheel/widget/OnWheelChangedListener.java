/*
 * Stand-in for the kankan wheel library's OnWheelChangedListener: the listener of a small
 * working WheelView replacement.
 */
package kankan.wheel.widget;

/**
 * Told each time a {@link WheelView}'s current item changes.
 */
public interface OnWheelChangedListener {

    /**
     * Called when the wheel's current item changes.
     *
     * @param wheel the wheel whose item changed
     * @param oldValue the index of the previous current item
     * @param newValue the index of the new current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
