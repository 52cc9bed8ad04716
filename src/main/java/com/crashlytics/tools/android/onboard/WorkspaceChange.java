package com.crashlytics.tools.android.onboard;

/**
 * This interface provides an API for making a change to an Eclipse or Android Studio
 * workspace.  For example, it may create a new folder, or it may move a file to a backup.
 */
public interface WorkspaceChange {
    /**
     * Apply this workspace change.
     */
    void applyChange() throws OnboardException;
}
