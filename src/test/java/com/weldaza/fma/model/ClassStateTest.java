/*
 * Builds a ClassData through its setters and checks which ClassRowState getClassState returns as
 * enrolment, waitlist entry, activity, cancellation and capacity counts change.
 */
package com.weldaza.fma.model;

import static org.junit.Assert.assertEquals;

import com.weldaza.fma.model.ClassData.ClassRowState;

import org.junit.Test;

/** The class states the class screens switch on. */
public class ClassStateTest {

    /**
     * An active, available, uncancelled class with 3 of 10 places booked; each test starts from
     * this and alters it.
     */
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
        // For the same open class, only the boolean argument separates AVAILABLE from
        // NOT_BOOKABLE.
        assertEquals(ClassRowState.AVAILABLE, data.getClassState(true));
        assertEquals(ClassRowState.NOT_BOOKABLE, data.getClassState(false));

        data.setIsEnrolled(true);
        assertEquals(ClassRowState.RESERVED, data.getClassState());
        data.setIsEnrolled(false);
        data.setWaitlistEntry(new WaitlistEntry());
        assertEquals(ClassRowState.WAITLISTED, data.getClassState(true));
        // Removing the waitlist entry must bring the class back to AVAILABLE, so the result is
        // worked out from the current fields each time.
        data.setWaitlistEntry(null);
        assertEquals(ClassRowState.AVAILABLE, data.getClassState(true));

        data.setActive(false);
        assertEquals(ClassRowState.NOT_AVAILABLE, data.getClassState(false));
        // Cancellation is set while the class is already inactive and must take precedence over
        // NOT_AVAILABLE.
        data.setIsCanceled(true);
        assertEquals(ClassRowState.CANCELED, data.getClassState());
    }

    @Test
    public void countsSetByTheCapacityCheckMakeTheClassFull() {
        ClassData data = openClass();
        // One place, one booked and both web counts at 1 make the class FULL; with a waitlist
        // available, the same counts give HAS_WAITLIST.
        data.setTotalBooked(1);
        data.setWebCapacity(1);
        data.setMaxCapacity(1);
        data.setWebBooked(1);
        assertEquals(ClassRowState.FULL, data.getClassState(true));
        data.setIsWaitlistAvailable(true);
        assertEquals(ClassRowState.HAS_WAITLIST, data.getClassState(true));
    }
}
