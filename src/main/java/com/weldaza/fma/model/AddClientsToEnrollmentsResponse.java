package com.weldaza.fma.model;

import com.weldaza.fma.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of enrolling the client in one or more enrollments (workshops). Each returned enrollment
 * carries the server's messages for it; an enrollment with messages was not booked.
 */
public class AddClientsToEnrollmentsResponse extends BaseMindBodyResponse {

    private List<ClassSchedule> enrollments = new ArrayList<ClassSchedule>();

    /**
     * @return the enrollments as the server returned them; never null
     */
    public List<ClassSchedule> getEnrollments() {
        return enrollments;
    }

    public void setEnrollments(List<ClassSchedule> enrollments) {
        this.enrollments = toArrayList(enrollments);
    }

    /**
     * The messages of the enrollments, of their clients and of their classes, or the response
     * message when they carry none.
     */
    private List<String> getErrorMessages() {
        List<String> itemMessages = new ArrayList<String>();
        for (ClassSchedule enrollment : enrollments) {
            if (enrollment == null) {
                continue;
            }
            if (enrollment.getMessages() != null) {
                itemMessages.addAll(enrollment.getMessages());
            }
            if (enrollment.getClients() != null) {
                for (Client client : enrollment.getClients()) {
                    if (client != null && client.getMessages() != null) {
                        itemMessages.addAll(client.getMessages());
                    }
                }
            }
            if (enrollment.getClasses() != null) {
                for (ClassData classData : enrollment.getClasses()) {
                    if (classData != null) {
                        itemMessages.addAll(classData.getMergedMessages());
                    }
                }
            }
        }
        return mergeWithResponseMessage(itemMessages);
    }

    /**
     * The server messages, one per line and without repeats; an empty string when there are none.
     */
    public String getMergedErrorMessages() {
        return joinLines(getErrorMessages());
    }

    /**
     * {@code R.string.class_error_no_payment_options} when a failure is due to a missing payment
     * (an enrollment's or the response's message speaks of payment);
     * {@code R.string.empty_message} otherwise (and on success), where the screen shows the
     * merged messages.
     */
    @Override
    public int getHumanizedMessageResource() {
        if (isSuccess()) {
            return R.string.empty_message;
        }
        if (containsAny(getErrorMessages(), NEEDS_PAYMENT_KEYWORDS)
                || containsAny(getMessage(), NEEDS_PAYMENT_KEYWORDS)) {
            return R.string.class_error_no_payment_options;
        }
        return R.string.empty_message;
    }

    @Override
    public String toString() {
        return "AddClientsToEnrollmentsResponse [enrollments=" + enrollments + ", getStatus()="
                + getStatus() + ", getMessage()=" + getMessage() + ", getXmlDetail()="
                + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + ", isSuccess()=" + isSuccess() + "]";
    }
}
