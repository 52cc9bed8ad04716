package com.crashlytics.tools.android.onboard;

/**
 * Builds an onboarder for the named kit; any failure is thrown to the caller.
 */
public interface CommandLineOnboarderFactory {
    public Onboarder createOnboarder(String kitName) throws Exception;
}
