package com.weldaza.fma.model.views;

import com.weldaza.fma.model.Visit;

import java.util.ArrayList;
import java.util.List;

/**
 * The balance row of the My Account screen: the client's account balance and the classes still to
 * be paid.
 */
public class ClientBalanceItem {

    /**
     * Boxed, so a balance that was never read (null) differs from a zero balance.
     */
    private Double balance;
    // Never null; an empty list when there are none.
    private List<Visit> unpaidClasses = new ArrayList<Visit>();

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public List<Visit> getUnpaidClasses() {
        return unpaidClasses;
    }

    /** Sets the unpaid classes. Null is stored as an empty list. */
    public void setUnpaidClasses(List<Visit> unpaidClasses) {
        // Keeps the given list itself, not a copy, so later changes to that list show here.
        this.unpaidClasses = unpaidClasses != null ? unpaidClasses : new ArrayList<Visit>();
    }

    @Override
    public String toString() {
        return "ClientBalanceItem["
                + "balance=" + balance
                + ", unpaidClasses=" + unpaidClasses
                + "]";
    }
}
