/*
 * Derives a kit's status from whether it is installed and its RequiresChanges state; among the
 * listed cases, only NO consults the installed flag.
 */
package com.crashlytics.tools.android.onboard;

public enum KitStatus {
    NEW, PENDING, INSTALLED, DETECTING, REQUIRES_UPGRADE, UPDATE;

    public static KitStatus getStatus(boolean isInstalled, RequiresChanges requiresChanges) {

        switch(requiresChanges) {
            case NO:
                return isInstalled ? INSTALLED : PENDING;
            case YES:
                return NEW;
            case CHECKING:
                return DETECTING;
            case UPGRADE:
                return REQUIRES_UPGRADE;
            case UPDATE:
                return UPDATE;
        }

        // Fallback for any RequiresChanges value the switch does not list; a null argument throws
        // NullPointerException at the switch instead.
        return isInstalled ? INSTALLED : NEW;
    }
}
