package com.weldaza.fma.model;

/**
 * An alert the studio raises about the client's account. Alerts come from the function that tells
 * whether the studio requires billing information, so every row read from it is a
 * missing-billing-information alert.
 */
public class ClientAlert {

    /** Kind of a client alert. */
    public enum ClientAlertType {
        /** The studio requires billing information (a card on file) before booking. */
        MISSING_BILLING_INFO
    }

    /**
     * Id and name have no getters and are read only by toString.
     */
    private Integer id;
    private String name;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the kind of this alert. Only the studio-billing-info-required function produces
     * alerts, so this is always {@link ClientAlertType#MISSING_BILLING_INFO}.
     */
    public ClientAlertType getType() {
        // Id and name do not affect the type, so every instance reports the same kind.
        return ClientAlertType.MISSING_BILLING_INFO;
    }

    @Override
    public String toString() {
        return "ClientAlert["
                + "id=" + id
                + ", name=" + name
                + "]";
    }
}
