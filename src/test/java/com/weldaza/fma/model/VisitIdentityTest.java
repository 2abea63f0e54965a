/*
 * Checks that two Visits with the same id but different signed-in states are equal and share a
 * hash code. A copy made by ObjectSerializer's serialize and deserialize must keep that hash code,
 * and a different id must make visits unequal.
 */
package com.weldaza.fma.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.weldaza.fma.util.ObjectSerializer;

import org.junit.Test;

import java.util.Date;

/** A visit's hash code is its alarm and notification id, so every copy of a visit must share it. */
public class VisitIdentityTest {

    /**
     * The class id and start time are fixed, so only the id and the signed-in flag differ between
     * visits.
     */
    private static Visit visit(long id, boolean signedIn) {
        Visit visit = new Visit();
        visit.setId(id);
        visit.setClassID(7);
        visit.setSignedIn(signedIn);
        visit.setStartDateTime(new Date(1700000000000L));
        return visit;
    }

    @Test
    public void copiesOfAVisitShareItsIdentity() throws Exception {
        Visit booked = visit(42L, false);
        Visit checkedIn = visit(42L, true);
        Visit passed = (Visit) ObjectSerializer.deserialize(ObjectSerializer.serialize(booked));

        assertEquals(booked, checkedIn);
        assertEquals(booked.hashCode(), checkedIn.hashCode());
        assertEquals(booked.hashCode(), passed.hashCode());
        assertNotEquals(booked, visit(43L, false));
    }
}
