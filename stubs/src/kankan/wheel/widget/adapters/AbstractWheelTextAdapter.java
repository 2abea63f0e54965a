/*
 * Stand-in for the kankan wheel library's AbstractWheelTextAdapter: the text-item base of a
 * small working WheelView replacement.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kankan.wheel.widget.WheelView;

/**
 * A wheel adapter whose items are single lines of text. Subclasses give the texts with
 * {@link #getItemText(int)} and may restyle items in
 * {@link #configureTextView(TextView, int, boolean)}.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    /** Text color of the items other than the wheel's current one. */
    public static final int DEFAULT_TEXT_COLOR = 0xFF777777;

    /** Text color of the wheel's current item. */
    public static final int SELECTED_TEXT_COLOR = 0xFF111111;

    /** Text size of the items, in sp. */
    public static final int DEFAULT_TEXT_SIZE = 20;

    /** The context the item views are made with. */
    protected final Context context;

    /**
     * @param context the context the item views are made with
     */
    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the text of an item.
     *
     * @param index the item's index
     */
    protected abstract CharSequence getItemText(int index);

    /**
     * Returns a TextView showing the item's text, styled by
     * {@link #configureTextView(TextView, int, boolean)}.
     */
    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView view = (convertView instanceof TextView) ? (TextView) convertView
                : newTextView();
        CharSequence text = getItemText(index);
        view.setText(text != null ? text : "");
        // Unlike the library, which styles every item alike, this stub marks the wheel's current
        // item differently, and restyles reused views each time.
        boolean current = (parent instanceof WheelView)
                && ((WheelView) parent).getCurrentItem() == index;
        configureTextView(view, index, current);
        return view;
    }

    /**
     * Styles an item's view; called each time a view is given an item, also for reused views, so
     * an override should call this first and then change what it needs. By default the wheel's
     * current item is bold and darker.
     *
     * @param view the item's view
     * @param index the item's index
     * @param current whether the item is the wheel's current item
     */
    protected void configureTextView(TextView view, int index, boolean current) {
        view.setTextColor(current ? SELECTED_TEXT_COLOR : DEFAULT_TEXT_COLOR);
        view.setTypeface(Typeface.SANS_SERIF, current ? Typeface.BOLD : Typeface.NORMAL);
    }

    private TextView newTextView() {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics()));
        view.setPadding(padding, padding / 2, padding, padding / 2);
        return view;
    }
}
