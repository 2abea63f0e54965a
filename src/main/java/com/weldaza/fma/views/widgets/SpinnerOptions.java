/*
 * Subclasses Spinner so that setSelection always ends with a relayout and redraw, and calls the
 * listener directly when the position does not change. The constructors pass straight through to
 * Spinner.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

public class SpinnerOptions extends Spinner {

    public SpinnerOptions(Context context) {
        super(context);
    }

    public SpinnerOptions(Context context, int mode) {
        super(context, mode);
    }

    public SpinnerOptions(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinnerOptions(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SpinnerOptions(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
    }

    public SpinnerOptions(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mode) {
        super(context, attrs, defStyleAttr, defStyleRes, mode);
    }

    @Override
    public void setSelection(int position) {
        // The spinner itself notifies a change of position; the listener is called directly only
        // when the current position is selected again, so its selected view is the right one.
        boolean sameSelected = position == getSelectedItemPosition();
        // Selecting first makes getSelectedView return the view for the requested position.
        super.setSelection(position);
        AdapterView.OnItemSelectedListener listener = this.getOnItemSelectedListener();
        if (sameSelected && listener != null) {
            long id = this.getItemIdAtPosition(position);
            View v = getSelectedView();
            listener.onItemSelected(this, v, position, id);
        }
        // Runs on every call, whether or not the position changed.
        requestLayout();
        invalidate();
    }
}
