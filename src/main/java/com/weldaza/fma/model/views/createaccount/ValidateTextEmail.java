package com.weldaza.fma.model.views.createaccount;

import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.ValidateField;

import java.util.regex.Pattern;

/**
 * Check of the e-mail field: the value must look like an e-mail address.
 */
public class ValidateTextEmail implements ValidateField<CreateAccountFieldInfo> {

    /**
     * A local part, an "@" and a domain of at least two labels, with no spaces. For example
     * "jane.doe+gym@example.co.uk" passes and "jane@example" does not.
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "[A-Za-z0-9.!#$%&'*+/=?^_`{|}~-]+@[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?"
                    + "(?:\\.[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?)+");

    /**
     * Valid when the value, without surrounding spaces, is a well-formed e-mail address.
     */
    @Override
    public boolean validate(CreateAccountFieldInfo info) {
        String value = info.getValue();
        // trim lets an address with surrounding spaces pass. matches requires the whole trimmed
        // text to fit the pattern, not just part of it.
        return value != null && EMAIL_PATTERN.matcher(value.trim()).matches();
    }
}
