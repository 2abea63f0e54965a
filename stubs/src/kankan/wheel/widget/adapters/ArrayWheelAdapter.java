/*
 * Stand-in for the kankan wheel library's ArrayWheelAdapter: the array adapter of a small
 * working WheelView replacement.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * A wheel adapter over an array; each item shows its element's toString().
 *
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private final T[] items;

    /**
     * @param context the context the item views are made with
     * @param items the elements, in wheel order (the array is not copied)
     */
    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items != null ? items.length : 0;
    }

    @Override
    protected CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        T item = items[index];
        if (item instanceof CharSequence) {
            return (CharSequence) item;
        }
        // A null element gives empty text here; the library's adapter throws instead.
        return item != null ? item.toString() : "";
    }
}
