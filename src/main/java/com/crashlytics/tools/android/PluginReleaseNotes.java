/*
 * Stages plugin release notes. download writes them to a temporary file; commit promotes that file
 * to the local copy when it differs, and getInput reads the committed copy. A persisted marker
 * flag records whether an update is pending, so it survives restarts. Every change to that flag,
 * through commit or clearUpdate, is reported to the single listener if one is set. Callers are
 * expected to download, then commit, then read; reading before any commit fails if no local copy
 * exists.
 */
package com.crashlytics.tools.android;

import com.crashlytics.tools.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Manages the retrieval and storage of plugin release notes. New release notes can be retrieved via
 * <code>download()</code>. When the caller is ready to use and persist the new note, they can
 * be <code>committed()</code>.
 */
public class PluginReleaseNotes implements StageableReleaseNotes {

    /**
     * The committed copy; getInput reads only this file.
     */
    private final File _localFile;
    /**
     * Download target, kept apart so a failed download never touches the committed copy.
     */
    private final File _localTempFile;
    private final PersistedFlag _marker;

    private final String _pluginReleaseNotesUrl;
    /**
     * Returned as given; this class never reads it.
     */
    private final String _builtInPath;
    /**
     * At most one listener; null until setListener is called, and then no events are sent.
     */
    private ReleaseNotesListener _listener;

    /**
     * The platform is lowercased in the URL path but used as given in the file names.
     */
    public static PluginReleaseNotes create(File releaseNotesDir, String platform, PersistedFlag diskBasedMarker) {
        return new PluginReleaseNotes(
                getReleaseNotesUrl(platform),
                new File(releaseNotesDir, getLocalReleaseNotesFileName()),
                new File(releaseNotesDir, getLocalReleaseNotesFileNameTmp()),
                getBuiltInReleaseNotesPath(platform),
                diskBasedMarker);
    }

    public PluginReleaseNotes(String pluginReleaseNotesUrl, File localFile, File localTempFile, String builtInPath, PersistedFlag marker) {
        _pluginReleaseNotesUrl = pluginReleaseNotesUrl;
        _localFile = localFile;
        _localTempFile = localTempFile;
        _builtInPath = builtInPath;
        _marker = marker;
        _listener = null;
    }

    @Override
    public boolean download() {
        DeveloperTools.logD("Downloading release notes from " + _pluginReleaseNotesUrl + " to " + _localTempFile.getAbsolutePath());

        try {
            final boolean downloadSuccess = DeveloperTools.getWebApi().downloadFile(
                    new URL(_pluginReleaseNotesUrl),
                    _localTempFile);

            // A false result is turned into an IOException so both failure paths share the same
            // cleanup.
            if (!downloadSuccess) {
                throw new IOException("Failed to download release notes");
            }
        } catch (IOException e) {
            DeveloperTools.logW("Download was not successful", e);
            // Removes any partial download so no stale temporary file is left.
            _localTempFile.delete();
            return false;
        }

        return true;
    }

    @Override
    public void commit() throws IOException {
        final boolean fileCommitSuccess = FileUtils.commitFileIfDifferent(_localFile, _localTempFile);
        DeveloperTools.logD(_localFile + " was " + (fileCommitSuccess ? "" : " not") + " committed to " + _localFile);
        // A pending update stays pending. For example, if nothing new is committed but the flag is
        // already set, it is set to true again and the listener hears releaseNotesUpdated again.
        // If both are false, the flag is cleared and releaseNotesCleared fires.
        setHasReleaseNotesUpdate(fileCommitSuccess || isUpdated());
    }

    /**
     * Returns the input stream for the local, committed release notes.
     * @return a new input stream over the committed release notes file.
     * @throws IOException if the input stream cannot be retrieved
     */
    @Override
    public InputStream getInput() throws IOException {
        // Throws FileNotFoundException if nothing has been committed yet; the caller must close
        // the stream.
        return new FileInputStream(_localFile);
    }

    @Override
    public String getBuiltInPath() {
        return _builtInPath;
    }

    @Override
    public boolean isUpdated() {
        return _marker.get();
    }

    @Override
    public void clearUpdate() throws IOException {
        setHasReleaseNotesUpdate(false);
    }

    /**
     * The flag is persisted before the listener is told; if persisting throws, no event is sent.
     */
    private void setHasReleaseNotesUpdate(boolean hasReleaseNotesUpdate) throws IOException {
        _marker.set(hasReleaseNotesUpdate);
        if (_listener != null) {
            if (hasReleaseNotesUpdate) {
                _listener.releaseNotesUpdated(this);
            } else {
                _listener.releaseNotesCleared(this);
            }
        }
    }

    @Override
    public void setListener(ReleaseNotesListener releaseNotesListener) {
        _listener = releaseNotesListener;
    }

    /*
     * URL UTILITY METHODS
     */

    protected static String getReleaseNotesUrl(String platform) {
        // For platform "Android" this gives the endpoint, then "/android/releaseNotes/", then the
        // remote file name.
        return getFabricDownloadEndpoint()
                + "/" + platform.toLowerCase()
                + "/releaseNotes/" + getRemoteReleaseNotesFileName(platform);
    }

    protected static String getFabricDownloadEndpoint() {
        return "https://ssl-download-crashlytics-com.s3.amazonaws.com/android-fabric";
    }

    protected static String getLocalReleaseNotesFileName() {
        return "fabric_release_notes.html";
    }

    protected static String getLocalReleaseNotesFileNameTmp() {
        return "fabric_release_notes.html.dl";
    }

    /**
     * Uses the same file name as the remote copy, under a relative resource path.
     */
    protected static String getBuiltInReleaseNotesPath(String platform) {
        return "resources/files/releaseNotes/" + getRemoteReleaseNotesFileName(platform);
    }

    protected static String getRemoteReleaseNotesFileName(String platform) {
        return "Fabric" + platform + "ReleaseNotes.html";
    }
}
