/*
 * Serves a manifest held in memory as a string through every ManifestProvider accessor. These give
 * the raw string, a byte stream over it, a StringCode for editing, parsed data via
 * DefaultManifestData, and a File built from the title.
 */
package com.crashlytics.tools.android.onboard;

import com.crashlytics.tools.android.project.DefaultManifestData;
import com.crashlytics.tools.android.project.ManifestData;
import com.crashlytics.tools.android.project.ManifestProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

public class StringManifestProvider implements ManifestProvider {
    private final String _manifestContents;
    private final String _fileTitle;

    public StringManifestProvider(String fileTitle, String manifestContents) {
        _manifestContents = manifestContents;
        _fileTitle = fileTitle;
    }


    public ManifestData getManifestData() throws ManifestData.ManifestIOException {
        return DefaultManifestData.createManifest(this);
    }

    public String getManifestString() throws ManifestData.ManifestIOException {
        return _manifestContents;
    }

    public InputStream getManifestStream() throws ManifestData.ManifestIOException {
        // Bytes use the platform default charset, as String.getBytes() without an argument does.
        return new ByteArrayInputStream(_manifestContents.getBytes());
    }

    public File getManifestFile() throws ManifestData.ManifestIOException {
        // Only wraps the title as a path; no file is read or created.
        return new File(_fileTitle);
    }

    public Code getManifestCode() throws ManifestData.ManifestIOException {
        return new StringCode(_manifestContents);
    }
}
