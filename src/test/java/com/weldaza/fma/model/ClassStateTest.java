package com.weldaza.fma.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weldaza.fma.R;
import com.weldaza.fma.model.ClassData.ClassRowState;

import org.junit.Test;

import java.util.Arrays;

/** The class states the class screens switch on, and the booking result that sends to payment. */
public class ClassStateTest {

    private static ClassData openClass() {
        ClassData data = new ClassData();
        data.setId(7);
        data.setActive(true);
        data.setIsAvailable(true);
        data.setIsCanceled(false);
        data.setMaxCapacity(10);
        data.setTotalBooked(3);
        return data;
    }

    @Test
    public void stateFollowsBookingWaitlistAndCancellation() {
        ClassData data = openClass();
        assertEquals(ClassRowState.AVAILABLE, data.getClassState(true));
        assertEquals(ClassRowState.NOT_BOOKABLE, data.getClassState(false));

        data.setIsEnrolled(true);
        assertEquals(ClassRowState.RESERVED, data.getClassState());
        data.setIsEnrolled(false);
        data.setWaitlistEntry(new WaitlistEntry());
        assertEquals(ClassRowState.WAITLISTED, data.getClassState(true));
        data.setWaitlistEntry(null);
        assertEquals(ClassRowState.AVAILABLE, data.getClassState(true));

        data.setActive(false);
        assertEquals(ClassRowState.NOT_AVAILABLE, data.getClassState(false));
        data.setIsCanceled(true);
        assertEquals(ClassRowState.CANCELED, data.getClassState());
    }

    @Test
    public void countsSetByTheCapacityCheckMakeTheClassFull() {
        ClassData data = openClass();
        data.setTotalBooked(1);
        data.setWebCapacity(1);
        data.setMaxCapacity(1);
        data.setWebBooked(1);
        assertEquals(ClassRowState.FULL, data.getClassState(true));
        data.setIsWaitlistAvailable(true);
        assertEquals(ClassRowState.HAS_WAITLIST, data.getClassState(true));
    }

    @Test
    public void onlyClassesWithTheNeedsPaymentMessageSendToPayment() {
        ClassData unpaid = openClass();
        unpaid.setMessages(Arrays.asList(
                "Client 100015 Needs payment ClassID: 7 - Client has no way to pay for class."));
        ClassData full = openClass();
        full.setId(8);
        full.setMessages(Arrays.asList("Class is full."));
        AddClientsToClassesResponse response = new AddClientsToClassesResponse();
        response.setStatus("FailedAction");
        response.setClasses(Arrays.asList(unpaid, full));

        assertEquals(Arrays.asList(unpaid), response.getClassesWithNeedsPaymentError());
        assertEquals(R.string.class_error_no_payment_options, response.getHumanizedMessageResource());

        response.setClasses(Arrays.asList(full));
        assertTrue(response.getClassesWithNeedsPaymentError().isEmpty());
        assertEquals(R.string.empty_message, response.getHumanizedMessageResource());
    }
}
