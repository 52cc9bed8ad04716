package com.crashlytics.tools.android;

import java.io.File;
import java.io.IOException;

/**
 * A simple file-based implementation of PersistedFlag.
 */
public class FilePersistedFlag implements PersistedFlag {

    private final File _flagFile;

    public FilePersistedFlag(File flagFile) {
        _flagFile = flagFile;
    }

    /**
     * Indicates whether the PersistedFlag is set or clear. By default, a flag should be cleared.
     * @return <code>true</code> if the flag is set; <code>false</code> if the flag is cleared.
     */
    @Override
    public boolean get() {
        return _flagFile.exists();
    }

    /**
     * Sets or clears the PersistedFlag.
     * @param state <code>true</code> to set the flag; <code>false</code> to clear the flag.
     * @throws IOException Indicates the flag state can't be persisted to the underlying storage.
     */
    @Override
    public void set(boolean state) throws IOException {
        // Already in the requested state, so the file system is left untouched.
        if (state == _flagFile.exists()) {
            return;
        }
        if (state) {
            _flagFile.createNewFile();
        } else {
            _flagFile.delete();
        }
        // createNewFile and delete report failure only by return value, so the result is checked
        // through exists() instead.
        if (state != _flagFile.exists()) {
            throw new IOException("Crashlytics failed to persist a flag to: " + state + " at " + _flagFile);
        }
    }
}
