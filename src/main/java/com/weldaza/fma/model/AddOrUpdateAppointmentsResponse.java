package com.weldaza.fma.model;

import com.weldaza.fma.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of booking or cancelling an appointment. The returned appointment carries the server's
 * messages when the request was refused.
 */
public class AddOrUpdateAppointmentsResponse extends BaseMindBodyResponse {

    /**
     * Words by which a refusal says the cancellation itself is not possible (e.g. too late).
     */
    private static final String[] CANCEL_REFUSED_KEYWORDS = {
            "cancel"
    };

    /**
     * Words by which a refusal says the chosen time cannot be booked.
     */
    private static final String[] INVALID_TIME_KEYWORDS = {
            "not available", "unavailable", "no longer available", "invalid time", "time slot",
            "conflict", "overlap", "already booked", "already scheduled", "outside"
    };

    private List<Appointment> appointments = new ArrayList<Appointment>();

    /**
     * @return the first appointment returned, or null when there is none
     */
    public Appointment getAppointment() {
        return firstOrNull(appointments);
    }

    public void setAppointments(List<Appointment> appointments) {
        this.appointments = toArrayList(appointments);
    }

    /**
     * The messages of the returned appointments, or the response message when they carry none.
     */
    private List<String> getErrorMessages() {
        List<String> itemMessages = new ArrayList<String>();
        for (Appointment appointment : appointments) {
            if (appointment != null && appointment.getMessages() != null) {
                itemMessages.addAll(appointment.getMessages());
            }
        }
        return mergeWithResponseMessage(itemMessages);
    }

    /**
     * The server's reasons for the refusal, one per line and without repeats; an empty string when
     * there are none.
     */
    public String getErrorString() {
        return joinLines(getErrorMessages());
    }

    /**
     * The wording of a refusal, checked in this order:
     * <ul>
     * <li>{@code R.string.appointment_no_payment} when the client has no way to pay;</li>
     * <li>{@code R.string.class_cancel_not_allowed} when the reason speaks of cancelling, or the
     * refused appointment already exists (it has an id, so the request was a cancellation);</li>
     * <li>{@code R.string.appointment_invalid_time} when the time cannot be booked;</li>
     * <li>{@code R.string.appointment_error_default} otherwise (a refused booking), to be
     * formatted with the session type and {@link #getErrorString()}.</li>
     * </ul>
     * The cancel screen formats the result with one argument only, which is why a refused
     * cancellation never maps to the two-argument default. {@code R.string.empty_message} on
     * success.
     */
    @Override
    public int getHumanizedMessageResource() {
        if (isSuccess()) {
            return R.string.empty_message;
        }
        List<String> errors = getErrorMessages();
        if (containsAny(errors, NEEDS_PAYMENT_KEYWORDS)) {
            return R.string.appointment_no_payment;
        } else if (containsAny(errors, CANCEL_REFUSED_KEYWORDS) || isExistingAppointment()) {
            return R.string.class_cancel_not_allowed;
        } else if (containsAny(errors, INVALID_TIME_KEYWORDS)) {
            return R.string.appointment_invalid_time;
        }
        return R.string.appointment_error_default;
    }

    /**
     * True when the returned appointment has a server id, i.e. it existed before the request.
     */
    private boolean isExistingAppointment() {
        Appointment appointment = getAppointment();
        return appointment != null && appointment.getAppointmentID() != null
                && appointment.getAppointmentID().longValue() > 0;
    }

    @Override
    public String toString() {
        return "AddOrUpdateAppointmentsResponse [appointments=" + appointments + ", getStatus()="
                + getStatus() + ", getMessage()=" + getMessage() + ", getXmlDetail()="
                + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + ", isSuccess()=" + isSuccess() + "]";
    }
}
