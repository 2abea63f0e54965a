package com.weldaza.fma.model.views;

import android.view.View;

/** One row of the contact screen: its kind, its text and title, and the listener of its action. */
public class ContactInfo {

    /**
     * Kind of a contact row. The ordinal is the row's view type, so the order and the number of
     * constants matter to the adapter.
     */
    public enum ContactInfoType {
        /** The gym logo and address. */
        ContactLogo,
        /** The opening hours. */
        ContactHours,
        /** Plain text. */
        ContactNormal,
        /** A phone number that can be called. */
        ContactPhone,
        /** An e-mail address that can be written to. */
        ContactEmail,
        /** A button opening a link. */
        ContactButton
    }

    /** Listener of the action of a contact row. */
    public interface ContactItemActionClickListener {
        /**
         * Called when the action of a row is used.
         *
         * @param v the view that was clicked
         * @param contactInfo the row
         */
        void onContactItemActionClick(View v, ContactInfo contactInfo);
    }

    /**
     * The row's layout follows from the ordinal of this constant, so a row needs a type before it
     * is shown.
     */
    private ContactInfoType type;
    // The row's text, such as an address, a phone number or a link.
    private String info;
    private String title;
    // Called when the row's action is used; null for rows without one.
    private ContactItemActionClickListener actionListener;

    public ContactInfoType getType() {
        return type;
    }

    public void setType(ContactInfoType type) {
        this.type = type;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ContactItemActionClickListener getActionListener() {
        return actionListener;
    }

    /**
     * Holds a strong reference to the listener. An activity or fragment used as the listener stays
     * reachable for as long as this row does.
     */
    public void setActionListener(ContactItemActionClickListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public String toString() {
        return "ContactInfo["
                + "type=" + type
                + ", info=" + info
                + ", title=" + title
                + ", actionListener=" + actionListener
                + "]";
    }
}
