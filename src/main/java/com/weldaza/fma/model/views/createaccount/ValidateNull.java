package com.weldaza.fma.model.views.createaccount;

import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.ValidateField;

/**
 * Check of the fields whose value is set by the form itself (the e-mail opt-in and the liability
 * release): only a missing value is invalid.
 */
public class ValidateNull implements ValidateField<CreateAccountFieldInfo> {

    /**
     * Valid when a value is present. An empty string passes, so that the liability release, which
     * holds "" until its dialog is accepted, does not block the form before that dialog shows.
     */
    @Override
    public boolean validate(CreateAccountFieldInfo info) {
        // The text is not looked at: "" and " " both pass, and only null fails.
        return info.getValue() != null;
    }
}
