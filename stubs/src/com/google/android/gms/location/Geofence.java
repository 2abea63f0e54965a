/*
 * Stand-in for Google Play services' Geofence: a circular region registered with the in-memory
 * GeofencingApi stand-in, keeping only its request id, center latitude and radius.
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

    private final double mLatitude;

    private final float mRadius;

    private Geofence(Builder builder) {
        mRequestId = builder.mRequestId;
        mLatitude = builder.mLatitude;
        mRadius = builder.mRadius;
    }

    /**
     * Returns the id the app gave the geofence.
     */
    public String getRequestId() {
        return mRequestId;
    }

    /**
     * Returns the latitude of the region's center.
     */
    public double getLatitude() {
        return mLatitude;
    }

    /**
     * Returns the region's radius in meters.
     */
    public float getRadius() {
        return mRadius;
    }

    /**
     * Builds a {@link Geofence}.
     */
    public static final class Builder {

        private String mRequestId;

        private int mTransitionTypes;

        private double mLatitude;

        private float mRadius;

        private boolean mRegionSet;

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
         * @param longitude longitude of the center, not kept
         * @param radius radius in meters
         */
        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            // The longitude is dropped, so regions that differ only in longitude look alike here;
            // Play services keeps both coordinates.
            mLatitude = latitude;
            mRadius = radius;
            mRegionSet = true;
            return this;
        }

        /**
         * Sets the time in ms after which the geofence is dropped, or {@link #NEVER_EXPIRE}; the
         * stand-in never drops a geofence, so the value is not kept.
         */
        public Builder setExpirationDuration(long durationMillis) {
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
