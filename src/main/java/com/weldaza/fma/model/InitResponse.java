package com.weldaza.fma.model;

import java.util.ArrayList;

/**
 * Outcome of the start-up check: whether the app's user may use the API, and which gyms it
 * offers. When there is exactly one gym, its info is fetched too.
 */
public class InitResponse {

    /**
     * What the start-up check found.
     */
    public enum Status {
        /** The app's API user is disabled; no gym is loaded. */
        API_USER_DISABLED,
        /** The gym list is empty. */
        NO_GYMS_AVAILABLE,
        /** There is one gym; its info is set with {@link InitResponse#setGymInfo(GymInfo)}. */
        HAS_EXACTLY_A_GYM,
        /** There are several gyms; the user has to pick one. */
        HAS_MANY_GYMS
    }

    /**
     * The three fields are set independently; nothing here keeps the status, the gym list and the
     * gym info consistent with one another.
     */
    private Status status;
    /**
     * Held as the list passed in, not a copy, so later changes by the caller show here.
     */
    private ArrayList<Gym> gyms;
    /**
     * Stays null unless setGymInfo is called, even when the status is HAS_EXACTLY_A_GYM.
     */
    private GymInfo gymInfo;

    /**
     * @return what the check found; null before it is set
     */
    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * @return the gyms offered; null when the user is disabled or there are none
     */
    public ArrayList<Gym> getGyms() {
        return gyms;
    }

    public void setGyms(ArrayList<Gym> gyms) {
        this.gyms = gyms;
    }

    /**
     * @param gymInfo the info (contact, settings, promos) of the only gym, set only with
     *        {@link Status#HAS_EXACTLY_A_GYM}
     */
    public void setGymInfo(GymInfo gymInfo) {
        this.gymInfo = gymInfo;
    }

    @Override
    public String toString() {
        // The gym info appears under the key contact in this text.
        return "InitResponse [status=" + status + ", gyms=" + gyms + ", contact=" + gymInfo + "]";
    }
}
