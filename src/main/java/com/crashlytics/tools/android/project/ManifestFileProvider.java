/*
 * Serves one manifest file in the forms ManifestProvider asks for: path, stream, full text, Code
 * wrapper and parsed ManifestData. File errors are turned into ManifestIOException with a message
 * that includes the absolute path. getManifestData passes this provider itself to
 * DefaultManifestData.createManifest.
 */
package com.crashlytics.tools.android.project;

import com.crashlytics.reloc.org.apache.commons.io.FileUtils;
import com.crashlytics.tools.android.onboard.Code;
import com.crashlytics.tools.android.onboard.FileCode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ManifestFileProvider implements ManifestProvider {
    private final File _manifestFile;

    public ManifestFileProvider(File manifestFile) {
        _manifestFile = manifestFile;
    }

    @Override
    public InputStream getManifestStream() throws ManifestData.ManifestIOException {
        try {
            // The caller owns the returned stream and must close it.
            return new BufferedInputStream(new FileInputStream(_manifestFile));
        } catch (FileNotFoundException e) {
            throw new ManifestData.ManifestIOException("Crashlytics could not find the manifest. Not found at " +
                    _manifestFile.getAbsolutePath());
        }
    }

    @Override
    public File getManifestFile() {
        return _manifestFile;
    }

    @Override
    public Code getManifestCode() throws ManifestData.ManifestIOException {
        return new FileCode(getManifestFile());
    }

    @Override
    public String getManifestString() throws ManifestData.ManifestIOException {
        try {
            // This commons-io overload decodes the file with the platform default charset.
            return FileUtils.readFileToString(_manifestFile);
        } catch (IOException e) {
            // Any IOException, including one for a missing file, ends up here, and only the
            // message is passed on.
            throw new ManifestData.ManifestIOException("Crashlytics could not read the manifest at" + _manifestFile.getAbsolutePath());
        }
    }

    @Override
    public ManifestData getManifestData() throws ManifestData.ManifestIOException {
        return DefaultManifestData.createManifest(this);
    }
}
