package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.weldaza.fma.R;

/**
 * Form row for free text; every edit is stored as the field's value.
 */
public class CreateAccountFieldText extends CreateAccountFieldView<EditText> {

    /**
     * Tag for this widget's logging.
     */
    protected static final String TAG = CreateAccountFieldText.class.getSimpleName();

    public CreateAccountFieldText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CreateAccountFieldText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateAccountFieldText(Context context) {
        super(context);
    }

    /**
     * Sets the keyboard and display kind of the text, e.g. an e-mail address or a password.
     *
     * @param inputType a combination of {@link android.text.InputType} flags
     */
    public void setInputType(int inputType) {
        // Applies to the EditText from createWidget, so it must not be called before the widget
        // exists.
        widget.setInputType(inputType);
    }

    @Override
    protected void setWidgetHint(String hint) {
        widget.setHint(hint);
    }

    @Override
    protected void doSetupWidget() {
        widget.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText also fires this watcher, so setWidgetValue reports the set value back
                // through onWidgetValueChanged.
                onWidgetValueChanged(s.toString());
            }
        });
    }

    @Override
    protected EditText createWidget() {
        LayoutInflater li = LayoutInflater.from(getContext());
        // With false the view is not attached here, but it keeps the layout params the row layout
        // gives it within this parent.
        return (EditText) li.inflate(R.layout.create_account_text_row, this, false);
    }

    @Override
    public void setWidgetValue(String value) {
        widget.setText(value);
    }
}
