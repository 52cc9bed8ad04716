/*
 * Release notes for one kit version: download fetches them through KitApi into a local file, and
 * getInput reads that file back.
 */
package com.crashlytics.tools.android;

import com.crashlytics.api.KitApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class KitReleaseNotes implements ReleaseNotes {

    private final KitApi _kitApi;
    private final String _packageName;
    private final String _version;
    private final File _releaseNotesFile;

    public KitReleaseNotes(KitApi kitApi, String packageName, String version, File releaseNotesFile) {
        _kitApi = kitApi;
        _packageName = packageName;
        _version = version;
        _releaseNotesFile = releaseNotesFile;
    }

    @Override
    public boolean download() {
        try {
            // Both a false return from the API and an IOException end as false; only the exception
            // is logged.
            return _kitApi.downloadKitReleaseNotes(_packageName, _version, _releaseNotesFile);
        } catch (IOException e) {
            DeveloperTools.logW("Download was not successful", e);
            return false;
        }
    }

    @Override
    public InputStream getInput() throws IOException {
        // Throws FileNotFoundException if no file has been downloaded yet; the caller must close
        // the stream.
        return new FileInputStream(_releaseNotesFile);
    }
}
