package com.crashlytics.tools.android.onboard;

public enum RequiresChanges {
    /**
     * UNKNOWN and CHECKING are transient states and not results of a check.
     */
    NO,
    YES,
    UPDATE,
    UPGRADE,
    UNKNOWN, /* check hasn't run yet */
    CHECKING, /* check is running currently */
}
