package com.weldaza.fma.model;

import com.weldaza.fma.R;
import com.weldaza.fma.constants.ErrorConstants;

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
     * The classes that were refused because the client has no way to pay for them, in the order
     * returned: those carrying, on the class or on one of its clients, the message of
     * {@link ErrorConstants#NEEDS_PAYMENT_ERROR_MESSAGE_FORMAT} for their own class id.
     */
    public Collection<ClassData> getClassesWithNeedsPaymentError() {
        List<ClassData> unpaid = new ArrayList<ClassData>();
        for (ClassData classData : classes) {
            if (classData != null && needsPayment(classData)) {
                unpaid.add(classData);
            }
        }
        return unpaid;
    }

    private static boolean needsPayment(ClassData classData) {
        // The format's first argument names the client, so the text is matched from there on.
        String expected = String.format(ErrorConstants.NEEDS_PAYMENT_ERROR_MESSAGE_FORMAT, "",
                classData.getId()).trim();
        for (String message : classData.getMergedMessages()) {
            if (message != null && message.contains(expected)) {
                return true;
            }
        }
        return false;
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
     * (a class needs payment); {@code R.string.empty_message} otherwise (and on success), where
     * the screen shows the merged messages.
     */
    @Override
    public int getHumanizedMessageResource() {
        if (isSuccess()) {
            return R.string.empty_message;
        }
        if (!getClassesWithNeedsPaymentError().isEmpty()) {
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
