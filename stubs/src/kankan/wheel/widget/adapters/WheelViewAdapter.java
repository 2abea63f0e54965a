/*
 * Stand-in for the kankan wheel library's WheelViewAdapter: the item source of a small working
 * WheelView replacement.
 */
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Gives a {@link kankan.wheel.widget.WheelView} its items.
 */
public interface WheelViewAdapter {

    /**
     * Returns the number of items.
     */
    int getItemsCount();

    /**
     * Returns the view of an item.
     *
     * @param index the item's index, from 0 to {@link #getItemsCount()} - 1
     * @param convertView a view made earlier by this adapter that may be reused, or null
     * @param parent the wheel the view is shown in
     * @return the item's view
     */
    View getItem(int index, View convertView, ViewGroup parent);
}
