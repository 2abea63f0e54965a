package com.weldaza.fma.model;

import com.weldaza.fma.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Result of booking the client into one or more classes (or their waitlists). Each returned class
 * carries the server's messages for it; a class with messages was not booked.
 */
public class AddClientsToClassesResponse extends BaseMindBodyResponse {

    private List<ClassData> classes = new ArrayList<ClassData>();

    /**
     * @return the classes the booking was asked for, as the server returned them; never null
     */
    public List<ClassData> getClasses() {
        return classes;
    }

    public void setClasses(List<ClassData> classes) {
        this.classes = toArrayList(classes);
    }

    /**
     * The classes that were refused because the client has no way to pay for them, i.e. whose
     * messages (or their clients') speak of payment, in the order returned.
     */
    public Collection<ClassData> getClassesWithNeedsPaymentError() {
        List<ClassData> unpaid = new ArrayList<ClassData>();
        for (ClassData classData : classes) {
            if (classData != null
                    && containsAny(classData.getMergedMessages(), NEEDS_PAYMENT_KEYWORDS)) {
                unpaid.add(classData);
            }
        }
        return unpaid;
    }

    /**
     * The server messages of all classes, one per line and without repeats, or the response
     * message when the classes carry none; an empty string when there is nothing.
     */
    public String getMergedErrorMessages() {
        List<String> itemMessages = new ArrayList<String>();
        for (ClassData classData : classes) {
            if (classData != null) {
                itemMessages.addAll(classData.getMergedMessages());
            }
        }
        return joinLines(mergeWithResponseMessage(itemMessages));
    }

    /**
     * {@code R.string.class_error_no_payment_options} when a failure is due to a missing payment
     * (a class needs payment, or the response message says so); {@code R.string.empty_message}
     * otherwise (and on success), where the screen shows the merged messages.
     */
    @Override
    public int getHumanizedMessageResource() {
        if (isSuccess()) {
            return R.string.empty_message;
        }
        if (!getClassesWithNeedsPaymentError().isEmpty()
                || containsAny(getMessage(), NEEDS_PAYMENT_KEYWORDS)) {
            return R.string.class_error_no_payment_options;
        }
        return R.string.empty_message;
    }

    @Override
    public String toString() {
        return "AddClientsToClassesResponse [classes=" + classes + ", getStatus()=" + getStatus()
                + ", getMessage()=" + getMessage() + ", getXmlDetail()=" + getXmlDetail()
                + ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()="
                + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount()
                + ", isSuccess()=" + isSuccess() + "]";
    }
}
