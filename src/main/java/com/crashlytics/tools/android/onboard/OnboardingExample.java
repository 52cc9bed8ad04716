/*
 * Maps each bundled example file to a classpath resource path and reads it either as a stream or
 * in full as a string.
 */
package com.crashlytics.tools.android.onboard;

import com.crashlytics.tools.utils.FileUtils;

import java.io.InputStream;

public enum OnboardingExample {
    STRING_RESOURCE("examples/strings.xml.txt"),
    MANIFEST("examples/AndroidManifest.xml.txt"),
    MAIN_LAYOUT("examples/activity_sample.xml.txt"),
    ACTIVITY("examples/SampleActivity.java.txt"),
    BUILD_GRADLE("examples/build.gradle.txt"),
    ACTIVITY_LOCATIONS("examples/SampleActivityLocations.properties");

    private String _filePath;

    private OnboardingExample(String filePath) {
        _filePath = filePath;
    }

    public InputStream getStream() {
        // Resolved through the enum's class loader, so paths are relative to the classpath root,
        // not to this package.
        return OnboardingExample.class.getClassLoader().getResourceAsStream(_filePath);
    }

    public String get() {
        // streamToString closes the stream once it is read.
        return FileUtils.streamToString(getStream());
    }
}
