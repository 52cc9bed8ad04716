/*
 * Checked exception for onboarding failures, carrying a user-facing message and optionally the
 * underlying cause.
 */
package com.crashlytics.tools.android.onboard;

public class OnboardException extends Exception {
    public OnboardException(final String userFriendlyMessage) {
        super(userFriendlyMessage);
    }

    public OnboardException(final String userFriendlyMessage, final Throwable t) {
        super(userFriendlyMessage, t);
    }
}
