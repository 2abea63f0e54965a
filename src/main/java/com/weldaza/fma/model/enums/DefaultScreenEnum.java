package com.weldaza.fma.model.enums;

/**
 * The screen the app opens on after the initial load, as set in the gym settings. The navigation
 * activity maps each constant to its screen; a gym without a setting gets the activity's own
 * choice.
 */
public enum DefaultScreenEnum {
    /** The class schedule. */
    CLASSES,
    /** The workshops (enrollments) schedule. */
    WORKSHOPS,
    /** The appointments schedule. */
    APPOINTMENTS,
    /** The promos of the first promos group ("what's hot"). */
    PROMOS,
    /** The store where services are bought. */
    BUY_SERVICES,
    /** The client's profile (my info). */
    PROFILE,
    /** The gym's contact page. */
    CONTACT,
    /** The gym's messages. */
    NOTIFICATIONS,
    /** The rewards programme. */
    REWARDS
}
