/*
 * Creates release notes objects backed by files in a hidden .release_notes directory under the
 * data directory. Plugin notes get a marker file there as their persisted update flag. Kit notes
 * get one HTML file per package, downloaded through KitApi.
 */
package com.crashlytics.tools.android;

import com.crashlytics.api.KitApi;

import java.io.File;

public class FilePersistedReleaseNotesFactory implements ReleaseNotesFactory {

    private final File _releaseNotesDir;
    private final String _platform;
    private final KitApi _kitApi;

    /**
     * Creates the directory if it is absent so later downloads have somewhere to write.
     */
    public static FilePersistedReleaseNotesFactory create(final File dataDir, String platform, final KitApi kitApi) {
        File releaseNotesDir = new File(dataDir, ".release_notes");
        if (!releaseNotesDir.exists()) {
            releaseNotesDir.mkdirs();
        }

        return new FilePersistedReleaseNotesFactory(platform, releaseNotesDir, kitApi);
    }
    public FilePersistedReleaseNotesFactory(String platform, File releaseNotesDir, KitApi kitApi) {
        _platform = platform;
        _releaseNotesDir = releaseNotesDir;
        _kitApi = kitApi;
    }

    @Override
    public PluginReleaseNotes createPluginReleaseNotes() {
        // Each call builds a new object, but all of them share the same marker file, so the update
        // state carries across instances and runs.
        return PluginReleaseNotes.create(_releaseNotesDir, _platform, new FilePersistedFlag(new File(_releaseNotesDir, getReleaseNotesMarkerName())));
    }

    @Override
    public ReleaseNotes createKitReleaseNotes(String packageName, String version) {
        // The file name depends only on the package, so any version of the same package uses the
        // same file, e.g. ReleaseNotes-com.example.kit.html.
        File releaseNotesFile = new File(_releaseNotesDir, "ReleaseNotes-" + packageName + ".html");
        return new KitReleaseNotes(_kitApi, packageName, version, releaseNotesFile);
    }

    private static String getReleaseNotesMarkerName() {
        return ".hasFabricUpdate";
    }
}
