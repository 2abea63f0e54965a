package com.weldaza.fma.model.views;

/**
 * The state of one field of the create-account and update-profile forms: its resources, the name it
 * is sent under and the value entered.
 */
public class CreateAccountFieldInfo {

    // String resource id of the label.
    private int label;
    // String resource id of the hint.
    private int hint;
    // Name the value is sent to the server under.
    private String parameterName;
    // The entered value; null while nothing was entered.
    private String value;

    /**
     * A resource id, not text. Resolve it, for example with getString, before showing it.
     */
    public int getLabel() {
        return label;
    }

    /**
     * Zero is never a valid resource id, so a label that was never set stays 0.
     */
    public void setLabel(int label) {
        this.label = label;
    }

    public int getHint() {
        return hint;
    }

    public void setHint(int hint) {
        this.hint = hint;
    }

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    public String getValue() {
        return value;
    }

    /**
     * Null means nothing was entered. ValidateNull tells this apart from an empty string, which
     * ValidateEmptyText rejects.
     */
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "CreateAccountFieldInfo["
                + "label=" + label
                + ", hint=" + hint
                + ", parameterName=" + parameterName
                + ", value=" + value
                + "]";
    }
}
