/*
 * Embeds a checkbox in the labelled account-form row and reports its checked state to the field
 * info as the string "true" or "false". doSetupWidget hooks the change listener, and
 * setWidgetValue turns an incoming string back into a checked state.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.weldaza.fma.R;

public class CreateAccountFieldCheckbox extends CreateAccountFieldView<CheckBox> {

    public CreateAccountFieldCheckbox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CreateAccountFieldCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateAccountFieldCheckbox(Context context) {
        super(context);
    }
    @Override
    protected void setWidgetHint(String hint) {
        //Checkboxes don't have hints
    }

    @Override
    protected void doSetupWidget() {
        widget.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                onWidgetValueChanged(String.valueOf(isChecked));
            }
        });
        onWidgetValueChanged("false");
    }

    @Override
    protected CheckBox createWidget() {
        LayoutInflater li = LayoutInflater.from(getContext());
        // Inflating with a null root leaves the checkbox without layout params, so the base setup
        // gives it match-parent width and its own placement rules.
        return (CheckBox)li.inflate(R.layout.create_account_checkbox, null);
    }

    @Override
    public void setWidgetValue(String value) {
        if(value != null) {
            // The value is lower-cased before the comparison, so "TRUE" or "True" check the box.
            // Any other text, such as "yes" or "1", unchecks it.
            widget.setChecked("true".equals(value.toLowerCase()));
        } else {
            widget.setChecked(false);
        }
    }

}
