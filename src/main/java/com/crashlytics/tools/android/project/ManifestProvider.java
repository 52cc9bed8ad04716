/*
 * Gives access to one Android manifest as a file, stream, text, Code or parsed ManifestData, and
 * every accessor may throw ManifestIOException.
 */
package com.crashlytics.tools.android.project;

import com.crashlytics.tools.android.onboard.Code;

import java.io.File;
import java.io.InputStream;

public interface ManifestProvider {
    InputStream getManifestStream() throws ManifestData.ManifestIOException;
    String getManifestString() throws ManifestData.ManifestIOException;
    File getManifestFile() throws ManifestData.ManifestIOException;
    Code getManifestCode() throws ManifestData.ManifestIOException;

    ManifestData getManifestData() throws ManifestData.ManifestIOException;

}
