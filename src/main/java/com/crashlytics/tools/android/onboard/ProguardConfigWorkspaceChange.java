/*
 * Writes the given ProGuard config text to a destination file, replacing any existing contents,
 * and then runs an optional callback. getOnboarder wraps it in an EmptyOnboarder whose
 * getWorkspaceChanges returns a single new instance of this change on each call.
 */
package com.crashlytics.tools.android.onboard;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.tools.android.DeveloperTools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * This WorkspaceChange writes a proguard config file to the given destination.
 * If there is an existing file, it will overwrite it.
 */
public class ProguardConfigWorkspaceChange implements WorkspaceChange {
    /**
     * Callback to allow objects to run code when a change has been applied.
     */
    public interface Callback {
        /**
         * Called after the contents are written but before the file is closed; an IOException
         * thrown here surfaces as an OnboardException from applyChange.
         */
        void changeApplied() throws IOException;
    }

    private String _proguardConfigContents;
    private File _destFile;
    private Optional<Callback> _callback;

    public ProguardConfigWorkspaceChange(String proguardConfigContents, File destFile, Optional<Callback> callback) {
        _proguardConfigContents = proguardConfigContents;
        _destFile = destFile;
        _callback = callback;
    }

    public static Onboarder getOnboarder(final String proguardConfigContents, final File destFile,
                                         final Optional<Callback> callback) {
        return new EmptyOnboarder() {
            @Override
            public List<WorkspaceChange> getWorkspaceChanges() {
                WorkspaceChange change = new ProguardConfigWorkspaceChange(proguardConfigContents, destFile, callback);
                return Collections.singletonList(change);
            }
        };
    }

    @Override
    public void applyChange() throws OnboardException {
        try {
            DeveloperTools.logD("Writing proguard config: " + _destFile);
            // FileWriter truncates an existing file, so the config replaces the old contents
            // instead of appending to them.
            FileWriter writer = new FileWriter(_destFile);
            try {
                writer.write(_proguardConfigContents);
                if (_callback.isPresent()) {
                    _callback.get().changeApplied();
                }
            } finally {
                // Closing in finally releases the file even when the write or the callback throws.
                writer.close();
            }
        } catch (IOException e) {
            throw new OnboardException("Unable to create proguard config: " + _destFile.getName(), e);
        }
    }
}
