package com.crashlytics.tools.android;

/**
 * Interface for listening to events regarding release notes.
 */
public interface ReleaseNotesListener {

    /**
     * Event that indicates an update is available for the plugin release notes.
     */
    void releaseNotesUpdated(StageableReleaseNotes notes);

    /**
     * Event that indicates the plugin release notes have been cleared.
     */
    void releaseNotesCleared(StageableReleaseNotes notes);
}
