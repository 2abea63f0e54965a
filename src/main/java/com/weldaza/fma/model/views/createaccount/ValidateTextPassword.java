package com.weldaza.fma.model.views.createaccount;

import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.ValidateField;

/**
 * Check of the confirm-password field: it must repeat the password field.
 */
public class ValidateTextPassword implements ValidateField<CreateAccountFieldInfo> {

    /** The password field, read again on every check so later edits count. */
    private final CreateAccountFieldInfo passwordInfo;

    /**
     * @param passwordInfo the state of the password field the value must match
     */
    public ValidateTextPassword(CreateAccountFieldInfo passwordInfo) {
        this.passwordInfo = passwordInfo;
    }

    /**
     * Valid when a value was entered and it equals the current value of the password field.
     */
    @Override
    public boolean validate(CreateAccountFieldInfo info) {
        String value = info.getValue();
        // An exact match: no trimming, and case matters. An empty confirmation fails even when the
        // password is empty too.
        return value != null && value.length() > 0 && value.equals(passwordInfo.getValue());
    }
}
