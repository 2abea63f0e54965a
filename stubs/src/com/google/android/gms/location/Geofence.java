/*
 * Stand-in for Google Play services' Geofence: a plain description of a circular region watched
 * by the in-memory GeofencingApi stand-in.
 */
package com.google.android.gms.location;

/**
 * A circular region whose entering or leaving is reported to the app.
 */
public final class Geofence {

    /** Transition type: the device entered the region. */
    public static final int GEOFENCE_TRANSITION_ENTER = 1;

    /** Transition type: the device left the region. */
    public static final int GEOFENCE_TRANSITION_EXIT = 2;

    /** Expiration duration of a geofence that never expires. */
    public static final long NEVER_EXPIRE = -1L;

    private final String mRequestId;

    private final int mTransitionTypes;

    private final double mLatitude;

    private final double mLongitude;

    private final float mRadius;

    private final long mExpirationDuration;

    private Geofence(Builder builder) {
        mRequestId = builder.mRequestId;
        mTransitionTypes = builder.mTransitionTypes;
        mLatitude = builder.mLatitude;
        mLongitude = builder.mLongitude;
        mRadius = builder.mRadius;
        mExpirationDuration = builder.mExpirationDuration;
    }

    /**
     * Returns the id the app gave the geofence.
     */
    public String getRequestId() {
        return mRequestId;
    }

    /**
     * Returns the watched transitions, a mask of GEOFENCE_TRANSITION_ENTER and _EXIT.
     */
    public int getTransitionTypes() {
        return mTransitionTypes;
    }

    /**
     * Returns the latitude of the region's center.
     */
    public double getLatitude() {
        return mLatitude;
    }

    /**
     * Returns the longitude of the region's center.
     */
    public double getLongitude() {
        return mLongitude;
    }

    /**
     * Returns the region's radius in meters.
     */
    public float getRadius() {
        return mRadius;
    }

    /**
     * Returns the time in ms after which the geofence is dropped, or {@link #NEVER_EXPIRE}.
     */
    public long getExpirationDuration() {
        return mExpirationDuration;
    }

    @Override
    public String toString() {
        return "Geofence[" + mRequestId + " " + mLatitude + "," + mLongitude + " r=" + mRadius
                + "m transitions=" + mTransitionTypes + "]";
    }

    /**
     * Builds a {@link Geofence}.
     */
    public static final class Builder {

        private String mRequestId;

        private int mTransitionTypes;

        private double mLatitude;

        private double mLongitude;

        private float mRadius;

        private boolean mRegionSet;

        private long mExpirationDuration = NEVER_EXPIRE;

        /**
         * Sets the geofence's id, reported back with its transitions.
         */
        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        /**
         * Sets the watched transitions, a mask of GEOFENCE_TRANSITION_ENTER and _EXIT.
         */
        public Builder setTransitionTypes(int transitionTypes) {
            mTransitionTypes = transitionTypes;
            return this;
        }

        /**
         * Sets the region.
         *
         * @param latitude latitude of the center
         * @param longitude longitude of the center
         * @param radius radius in meters
         */
        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            mLatitude = latitude;
            mLongitude = longitude;
            mRadius = radius;
            mRegionSet = true;
            return this;
        }

        /**
         * Sets the time in ms after which the geofence is dropped, or {@link #NEVER_EXPIRE}.
         */
        public Builder setExpirationDuration(long durationMillis) {
            mExpirationDuration = durationMillis;
            return this;
        }

        /**
         * Returns the geofence.
         *
         * @throws IllegalArgumentException if no request id, transition or region was set
         */
        public Geofence build() {
            if (mRequestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            if (mTransitionTypes == 0) {
                throw new IllegalArgumentException("Transitions types not set.");
            }
            if (!mRegionSet) {
                throw new IllegalArgumentException("Geofence region not set.");
            }
            return new Geofence(this);
        }
    }
}
