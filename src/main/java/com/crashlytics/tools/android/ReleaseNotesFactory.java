/*
 * Creates staged plugin release notes and kit release notes for a given package and version.
 */
package com.crashlytics.tools.android;

/**
 * Factory for creating ReleaseNotes objects.
 */
public interface ReleaseNotesFactory {
    public StageableReleaseNotes createPluginReleaseNotes();
    public ReleaseNotes createKitReleaseNotes(String packageName, String version);
}
