package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.weldaza.fma.R;
import com.weldaza.fma.model.views.CreateAccountFieldInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Form row for the gender: a spinner whose values are the server's gender texts ("Male",
 * "Female"), matched case-insensitively when a value is set.
 */
public class CreateAccountFieldGender extends CreateAccountFieldSpinner {

    /**
     * Tag for this widget's logging.
     */
    protected static final String TAG = CreateAccountFieldGender.class.getSimpleName();

    public CreateAccountFieldGender(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CreateAccountFieldGender(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateAccountFieldGender(Context context) {
        super(context);
    }

    /**
     * Sets the field and fills the spinner with the gender choices after its hint row.
     */
    @Override
    public void setInfo(CreateAccountFieldInfo info) {
        super.setInfo(info);
        // A null info adds no gender choices.
        if (info != null) {
            List<FieldSpinnerItem> genders = new ArrayList<FieldSpinnerItem>();
            // The name is the localised label, while the value is the fixed server text. Changing
            // the language changes only what is shown.
            genders.add(newItem(R.string.create_account_gender_male, "Male"));
            genders.add(newItem(R.string.create_account_gender_female, "Female"));
            // The choices are rebuilt on every setInfo, male first and then female.
            setItems(genders);
        }
    }

    private FieldSpinnerItem newItem(int nameResource, String value) {
        FieldSpinnerItem item = new FieldSpinnerItem();
        item.setName(getResources().getString(nameResource));
        item.setValue(value);
        return item;
    }
}
