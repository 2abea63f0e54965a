package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * The rewards account of the client at the rewards server: the points balance and the identity it
 * belongs to.
 */
public class PKVEntity implements Serializable {

    /**
     * Fixed so that instances stored or passed earlier can still be read back. Changing it, or
     * changing a field's type, makes those stored objects fail to deserialize.
     */
    private static final long serialVersionUID = -3565760110975646037L;

    // Points available.
    private int balance;
    private String firstName;
    private String lastName;
    private String email;
    // Whether the account is active.
    private boolean active;

    /**
     * An int defaulting to 0, so a balance that was never set reads the same as zero points.
     */
    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Defaults to false, so an account whose flag was never set reads as inactive.
     */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public String toString() {
        // Prints the name and email address.
        return "PKVEntity["
                + "balance=" + balance
                + ", firstName=" + firstName
                + ", lastName=" + lastName
                + ", email=" + email
                + ", active=" + active
                + "]";
    }
}
