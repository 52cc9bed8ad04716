package com.crashlytics.tools.android;

import java.io.IOException;

/**
 * A simple interface that exposes the idea of a flag that stays set through JVM restarts
 * and into successive runs of the plug-in.
 */
public interface PersistedFlag {

    /**
     * Indicates whether the PersistedFlag is set or clear. By default, a flag should be cleared.
     * @return <code>true</code> if the flag is set; <code>false</code> if the flag is cleared.
     */
    public boolean get();

    /**
     * Sets or clears the PersistedFlag.
     * @param state <code>true</code> to set the flag; <code>false</code> to clear the flag.
     * @throws IOException Indicates the flag state can't be persisted to the underlying storage.
     */
    public void set(boolean state) throws IOException;
}
