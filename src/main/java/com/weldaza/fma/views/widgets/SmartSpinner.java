/*
 * A spinner that can be chained to a next SmartSpinner: choosing an item fills the next one with
 * that item's sub-items, and choosing nothing clears the rest of the chain. setSelectionItems
 * picks one of three list shapes: hint plus options when there are several, the single option
 * alone, or only a hint row. It records flags that onItemSelected later uses to hide the view,
 * draw a check icon and decide whether a real choice was made. The platform listener slot holds an
 * internal listener from construction. A listener set by callers is stored separately and called
 * only for real selections or clears.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.util.ColorHelper;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class SmartSpinner extends Spinner {

    private static final String TAG = SmartSpinner.class.getSimpleName();

    /**
     * Null unless set, and it must be set before setSelectionItems to appear as a row.
     */
    private String hint;
    private List<SelectionItem> selectionItems;
    private OnItemSelectedListener onItemSelectedListener;
    private SmartSpinner nextSmartSpinner;
    private boolean visibleOnlyWithMultipleItems = false;
    /**
     * True only when exactly one option is shown, with no hint row.
     */
    private boolean shouldHideItem = false;
    private boolean hasMultipleItems = false;
    /**
     * True when the list holds only the placeholder hint row.
     */
    private boolean emptyItems = true;

    public SmartSpinner(Context context) {
        super(context);
        super.setOnItemSelectedListener(createOnItemSelectedListener());
    }

    public SmartSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnItemSelectedListener(createOnItemSelectedListener());
    }

    public SmartSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnItemSelectedListener(createOnItemSelectedListener());
    }

    public SmartSpinner getNextSmartSpinner() {
        return nextSmartSpinner;
    }

    public void setNextSmartSpinner(SmartSpinner nextSmartSpinner) {
        this.nextSmartSpinner = nextSmartSpinner;
    }

    public List<SelectionItem> getSelectionItems() {
        return selectionItems;
    }

    public void setSelectionItems(List<SelectionItem> selectionItems) {
        // Example with a hint set: two options give [hint, a, b] and hasMultipleItems. One option
        // uses the caller's list itself with no hint row and sets shouldHideItem. A null or empty
        // list gives a single hint row and marks it empty.
        hasMultipleItems = selectionItems != null && selectionItems.size() > 1;

        List<SelectionItem> items;
        shouldHideItem = false;
        if(hint != null && hasMultipleItems) {
            items = new ArrayList<>();
            items.add(new SelectionItem(hint, null, null));
            items.addAll(selectionItems);
            emptyItems = false;
        } else if(selectionItems != null && selectionItems.size() == 1) {
            items = selectionItems;
            shouldHideItem = true;
            emptyItems = false;
        } else {
            items = new ArrayList<>();
            items.add(new SelectionItem(hint, null, null));
            emptyItems = true;
        }

        // getSelectionItems later returns this shown list, including the hint row when there is
        // one.
        this.selectionItems = items;

        this.setEnabled(true);
        configureAdapter(items);
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String setHint) {
        this.hint = setHint;
    }

    public void setHint(int resId) {
        setHint(this.getContext().getString(resId));
    }

    public boolean hasHint() {
        // The count includes the hint row, so this needs a hint and at least two real options.
        return hint != null && selectionItems != null && selectionItems.size() > 2;
    }

    public boolean hasMultipleItems() {
        return hasMultipleItems;
    }

    public boolean isVisibleOnlyWithMultipleItems() {
        return visibleOnlyWithMultipleItems;
    }

    public void setVisibleOnlyWithMultipleItems(
            boolean visibleOnlyWithMultipleItems) {
        this.visibleOnlyWithMultipleItems = visibleOnlyWithMultipleItems;
    }

    /*******************************************************
     *     ADAPTER CONFIGURATION
     ******************************************************/
    private void configureAdapter(List<SelectionItem> selectionItems) {
        ArrayAdapter<SelectionItem> adapter = null;

        // A null or empty list installs a null adapter, which leaves the spinner with nothing to
        // show.
        if (selectionItems != null && selectionItems.size() > 0) {
            adapter = new ArrayAdapter<>(getContext(),
                    R.layout.init_location_selected_row, selectionItems);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        this.setAdapter(adapter);
    }

    /*******************************************************
     *     EVENT HANDLING
     ******************************************************/

    private OnItemSelectedListener createOnItemSelectedListener() {
        return new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int pos, long id) {
                SmartSpinner.this.onItemSelected(parent, view, pos, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                SmartSpinner.this.onNothingSelected(parent);

            }
        };
    }

    /**
     * Does not call super, so the internal forwarding listener stays registered and the caller's
     * listener is only stored.
     */
    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    /**
     * A programmatic selection refills the next spinner at once. The selection callback then
     * refills it again.
     */
    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        this.updateNextSmartSpinner(position);

    }

    protected void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Hides the spinner only when it is flagged to show with multiple items and holds a single
        // option.
        this.setVisibility(visibleOnlyWithMultipleItems && shouldHideItem ? View.GONE : View.VISIBLE);

        TextView text = (TextView) (view);
        if (text != null) {
            // The hint color comes from the row's default text color, adjusted by ColorHelper with
            // a factor of 0.7.
            text.setHintTextColor(ColorHelper.adjustAlpha(text.getTextColors().getDefaultColor(), 0.7f));
        }

        // Selecting the hint row, or any row of a placeholder-only list, counts as no choice: the
        // icon is removed and the chain is cleared.
        if ((hasHint() && pos == 0) || emptyItems) {
            if (text != null) {
                text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            onNothingSelected(parent);
        } else {

            // The && binds tighter than ||, so the check shows for a single option, or for a
            // hinted list with options.
            if (text != null && (!hasMultipleItems || hint != null && selectionItems.size() > 1)) {

                Drawable dCheck = new IconDrawable(getContext(), Iconify.IconValue.fa_check_circle_o)
                        .colorRes(R.color.menuPrimaryText)
                        .sizeDp(25);

                text.setCompoundDrawablesWithIntrinsicBounds(null, null, dCheck, null);
            }
            // Runs before the caller is notified, so the next spinner already holds the sub-items
            // when the caller's listener runs.
            updateNextSmartSpinner(pos);
            if (this.onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(parent, view, pos, id);
            }
        }
    }

    private void updateNextSmartSpinner(int pos) {
        if (nextSmartSpinner != null) {
            // An item without sub-items sends null, which resets the next spinner to a hint row.
            // That spinner is still made visible.
            SelectionItem item = (SelectionItem) getAdapter().getItem(pos);
            List<SelectionItem> list = (item != null) ? item.getSubItems() : null;
            nextSmartSpinner.setVisibility(View.VISIBLE);
            nextSmartSpinner.setSelectionItems(list);
        }
    }

    /**
     * Recurses down the chain, resetting each following spinner to its hint row. Listeners further
     * down the chain are notified before this spinner's own listener.
     */
    protected void onNothingSelected(AdapterView<?> parent) {
        if (nextSmartSpinner != null) {
            nextSmartSpinner.setSelectionItems(null);
            nextSmartSpinner.onNothingSelected(parent);
        }
        if (this.onItemSelectedListener != null) {
            onItemSelectedListener.onNothingSelected(parent);
        }
    }
}
