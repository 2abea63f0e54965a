/*
 * Shows a field as a drop-down whose first row, once filled through a setter, is the field's hint,
 * followed by the real options. setItems and setStringItems rebuild the list around the hint
 * resource read from getInfo and then install a fresh adapter. Selecting the hint row reports null
 * to the info, and any later row reports that item's value. setWidgetValue works the other way,
 * finding a row by case-insensitive value match and falling back to the hint row.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.weldaza.fma.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class CreateAccountFieldSpinner extends CreateAccountFieldView<Spinner> {

    /**
     * Backing list shared with the current adapter. It is initialised only after the base
     * constructor has run createWidget and doSetupWidget.
     */
    private List<FieldSpinnerItem> items = new ArrayList<FieldSpinnerItem>();

    public CreateAccountFieldSpinner(Context context) {
        super(context);
    }

    public CreateAccountFieldSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateAccountFieldSpinner(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Empties the list and puts the hint in as both name and value at index 0. Callers then append
     * options and rebuild the adapter once.
     */
    private void setWidgetHintNoUpdate(String hint) {
        items.clear();
        FieldSpinnerItem hintItem = new FieldSpinnerItem();

        hintItem.setName(hint);
        hintItem.setValue(hint);
        items.add(hintItem);
    }

    @Override
    protected void setWidgetHint(String hint) {
        setWidgetHintNoUpdate(hint);
        updateSpinnerAdapter();
    }

    public List<FieldSpinnerItem> getItems() {
        return items;
    }

    /**
     * The field info must be set first, because the hint resource id is read from it. The given
     * options are copied in after the hint row.
     */
    public void setItems(List<FieldSpinnerItem> items) {
        Resources res = this.getResources();
        setWidgetHintNoUpdate(res.getString(this.getInfo().getHint()));
        this.items.addAll(items);
        updateSpinnerAdapter();
    }

    /**
     * Each string becomes both the name and the value of its row. A null list leaves only the hint
     * row.
     */
    public void setStringItems(List<String> items) {
        Resources res = this.getResources();
        setWidgetHintNoUpdate(res.getString(this.getInfo().getHint()));
        if(items != null) {
            for (String string : items) {
                FieldSpinnerItem spinnerItem = new FieldSpinnerItem();
                spinnerItem.setName(string);
                spinnerItem.setValue(string);
                this.items.add(spinnerItem);
            }
        }
        updateSpinnerAdapter();
    }

    /**
     * Builds a new adapter on the live list every time. Rows display each item's toString, which
     * is its name.
     */
    private void updateSpinnerAdapter() {
        ArrayAdapter<FieldSpinnerItem> adapter = new ArrayAdapter<FieldSpinnerItem>(getContext(),
                R.layout.create_account_spinner_selected_row, items);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        widget.setAdapter(adapter);
    }

    @Override
    protected void doSetupWidget() {
        widget.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                String selectedValue = null;
                // Position 0 is the hint row, so it reports null, the same as onNothingSelected.
                // For example, with rows [hint, "Red", "Blue"], picking index 2 stores "Blue".
                if(position > 0) {
                    FieldSpinnerItem item = (FieldSpinnerItem) parent.getItemAtPosition(position);
                    selectedValue = item.getValue();
                }
                onWidgetValueChanged(selectedValue);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                onWidgetValueChanged(null);
            }
        });
    }

    @Override
    protected Spinner createWidget() {
        LayoutInflater li = LayoutInflater.from(getContext());
        // Inflating against this layout without attaching it gives the spinner RelativeLayout
        // params from the XML, which setup then extends with its own rules.
        return (Spinner) li.inflate(R.layout.create_account_spinner_row, this, false);
    }

    @Override
    public void setWidgetValue(String value) {
        // The index starts at 0, so no match selects the hint row. For example, "BLUE" against
        // [hint, "Red", "Blue"] lower-cases to "blue" and selects index 2. A null value becomes ""
        // and matches only a row whose value is empty.
        int index = 0;
        if(value != null) {
            value = value.toLowerCase();
        } else {
            value = "";
        }
        for(int i = 0; i < items.size(); i++) {
            if(items.get(i).getValue().toLowerCase().equals(value)) {
                index = i;
                break;
            }
        }

        widget.setSelection(index);
    }

    /**
     * Pairs the text shown in the list with the value stored in the field info. toString returns
     * the name, which is what ArrayAdapter displays.
     */
    public static class FieldSpinnerItem {

        private String name;
        private String value;



        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return name;
        }
    }

}
