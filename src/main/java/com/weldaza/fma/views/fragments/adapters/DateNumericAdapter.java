package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.widget.TextView;

import com.weldaza.fma.R;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Wheel adapter for the numeric part of a date (years) that marks the value the picker opened
 * with in the primary action colour.
 */
public class DateNumericAdapter extends NumericWheelAdapter {

    /**
     * Tag for this adapter's logging.
     */
    protected static final String TAG = DateNumericAdapter.class.getSimpleName();

    /**
     * An index into the wheel's values counted from minValue, not a value. For example, with
     * minValue 1990, index 5 marks 1995.
     */
    private final int mCurrentIndex;

    /**
     * @param context the context the item views are made with
     * @param minValue the first number
     * @param maxValue the last number
     * @param currentIndex the index of the value the picker opened with
     */
    public DateNumericAdapter(Context context, int minValue, int maxValue, int currentIndex) {
        super(context, minValue, maxValue);
        mCurrentIndex = currentIndex;
    }

    @Override
    protected void configureTextView(TextView view, int index, boolean current) {
        super.configureTextView(view, index, current);
        // The base styling runs first, so rows other than the opened one keep it. Recycled rows
        // are restyled on every call, so the highlight does not carry over to them.
        if (index == mCurrentIndex) {
            view.setTextColor(context.getResources().getColor(R.color.primaryAction));
        }
    }
}
