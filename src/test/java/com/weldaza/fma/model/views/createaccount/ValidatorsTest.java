/*
 * Runs each create-account validator on a CreateAccountFieldInfo that holds nothing but a value,
 * including empty and null values.
 */
package com.weldaza.fma.model.views.createaccount;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldaza.fma.model.views.CreateAccountFieldInfo;

import org.junit.Test;

public class ValidatorsTest {

    private static CreateAccountFieldInfo field(String value) {
        CreateAccountFieldInfo info = new CreateAccountFieldInfo();
        info.setValue(value);
        return info;
    }

    @Test
    public void textMustBeEnteredButFormSetFieldsOnlyPresent() {
        // ValidateEmptyText rejects both an empty string and null, while ValidateNull below
        // accepts an empty string and rejects only null.
        ValidateEmptyText text = new ValidateEmptyText();
        assertTrue(text.validate(field("Jane")));
        assertFalse(text.validate(field("")));
        assertFalse(text.validate(field(null)));

        ValidateNull present = new ValidateNull();
        assertTrue(present.validate(field("")));
        assertFalse(present.validate(field(null)));
    }

    @Test
    public void emailMustBeWellFormed() {
        ValidateTextEmail email = new ValidateTextEmail();
        // A plus tag and a multi-part domain must pass; a domain without a dot or a space in the
        // local part must fail.
        assertTrue(email.validate(field("jane.doe+gym@example.co.uk")));
        assertFalse(email.validate(field("jane@example")));
        assertFalse(email.validate(field("jane doe@example.com")));
        assertFalse(email.validate(field(null)));
    }

    @Test
    public void confirmationMustMatchThePasswordAsItIsNow() {
        CreateAccountFieldInfo password = field("first");
        // ValidateTextPassword keeps the password field itself and reads its value at each
        // validate call. So "second" fails while the password is "first" and passes once the
        // password is changed to "second".
        ValidateTextPassword confirm = new ValidateTextPassword(password);
        assertFalse(confirm.validate(field("second")));
        password.setValue("second");
        assertTrue(confirm.validate(field("second")));
    }
}
