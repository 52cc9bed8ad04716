package com.crashlytics.tools.android;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stages release notes for getters. The release notes are only stored generally available if commit is called.
 */
public interface StageableReleaseNotes extends ReleaseNotes {
    void commit() throws IOException;

    /**
     * Returns the input stream for the local, committed, release notes.
     * @return an input stream over the committed release notes.
     * @throws IOException if the input stream cannot be retrieved
     */
    @Override
    InputStream getInput() throws IOException;

    String getBuiltInPath();
    /**
     * Whether a committed update has not yet been cleared.
     */
    boolean isUpdated();
    void clearUpdate() throws IOException;

    void setListener(ReleaseNotesListener listener);
}
