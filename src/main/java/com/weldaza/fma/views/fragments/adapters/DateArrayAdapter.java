package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.widget.TextView;

import com.weldaza.fma.R;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Wheel adapter for the text parts of a date (day numbers, month names) that marks the value the
 * picker opened with in the primary action colour.
 */
public class DateArrayAdapter extends ArrayWheelAdapter<String> {

    /**
     * Tag for this adapter's logging.
     */
    protected static final String TAG = DateArrayAdapter.class.getSimpleName();

    /**
     * Fixed at creation, so moving the wheel does not change which item is marked.
     */
    private final int mCurrentIndex;

    /**
     * @param context the context the item views are made with
     * @param items the texts, in wheel order
     * @param currentIndex the index of the value the picker opened with
     */
    public DateArrayAdapter(Context context, String[] items, int currentIndex) {
        super(context, items);
        mCurrentIndex = currentIndex;
    }

    @Override
    protected void configureTextView(TextView view, int index, boolean current) {
        super.configureTextView(view, index, current);
        // Applied after super, so the primary action colour overrides the default text colour;
        // every other item keeps the colour super set.
        if (index == mCurrentIndex) {
            view.setTextColor(context.getResources().getColor(R.color.primaryAction));
        }
    }
}
