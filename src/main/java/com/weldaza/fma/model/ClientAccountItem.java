package com.weldaza.fma.model;

import android.view.View;

/** The client row of the My Account screen: the client and the listeners of its buttons. */
public class ClientAccountItem {

    /**
     * Null until setMboClient is called, and the getter then returns null.
     */
    private Client mboClient;
    // Listener of the credit card button.
    private View.OnClickListener memberCreditCardOnClickListener;
    // Null hides the edit icon.
    private View.OnClickListener clientEditOnClickListener;

    public Client getMboClient() {
        return mboClient;
    }

    public void setMboClient(Client mboClient) {
        this.mboClient = mboClient;
    }

    public View.OnClickListener getMemberCreditCardOnClickListener() {
        return memberCreditCardOnClickListener;
    }

    public void setMemberCreditCardOnClickListener(View.OnClickListener memberCreditCardOnClickListener) {
        this.memberCreditCardOnClickListener = memberCreditCardOnClickListener;
    }

    public View.OnClickListener getClientEditOnClickListener() {
        return clientEditOnClickListener;
    }

    public void setClientEditOnClickListener(View.OnClickListener clientEditOnClickListener) {
        this.clientEditOnClickListener = clientEditOnClickListener;
    }

    @Override
    public String toString() {
        // Only the client is listed; the two listeners are left out of the text.
        return "ClientAccountItem["
                + "mboClient=" + mboClient
                + "]";
    }
}
