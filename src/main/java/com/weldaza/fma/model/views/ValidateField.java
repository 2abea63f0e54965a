package com.weldaza.fma.model.views;

/**
 * A check of the value of a form field.
 *
 * @param <T> the kind of field state the check reads
 */
public interface ValidateField<T> {

    /**
     * Tells whether the field's value is acceptable.
     *
     * @param info the field to check
     * @return true when the value is valid
     */
    boolean validate(T info);
}
