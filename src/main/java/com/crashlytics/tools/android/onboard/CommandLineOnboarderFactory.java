package com.crashlytics.tools.android.onboard;

/**
 * Builds an onboarder for the given organization API key; any failure is thrown to the caller.
 */
public interface CommandLineOnboarderFactory {
    public Onboarder createOnboarder(String apiKey) throws Exception;
}
