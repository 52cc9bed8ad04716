package com.crashlytics.tools.android;

import java.io.IOException;
import java.io.InputStream;

/**
 * Manages the retrieval of release notes. New release notes can be retrieved via
 * <code>download()</code>.
 */
public interface ReleaseNotes {
    /**
     * Returns whether new notes were fetched; failures are reported as false rather than thrown.
     */
    boolean download();
    InputStream getInput() throws IOException;
}
