package com.weldaza.fma.model.views.createaccount;

import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.ValidateField;

/**
 * The default check of a form field: something must have been entered.
 */
public class ValidateEmptyText implements ValidateField<CreateAccountFieldInfo> {

    /**
     * Valid when the value is neither null nor empty. Blank text (only spaces) counts as empty.
     */
    @Override
    public boolean validate(CreateAccountFieldInfo info) {
        // info itself must not be null; only its value may be.
        String value = info.getValue();
        // trim drops leading and trailing whitespace, so "  " fails while " a " passes.
        return value != null && value.trim().length() > 0;
    }
}
