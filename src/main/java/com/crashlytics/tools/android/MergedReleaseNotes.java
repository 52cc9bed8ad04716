/*
 * Combines plugin release notes with a collection of kit release notes. Every method except
 * getInput delegates to the plugin notes, so staging, the update flag and the listener all belong
 * to them. getInput joins the kit notes' text in the collection's iteration order and puts it
 * where the marker sits in the plugin notes.
 */
package com.crashlytics.tools.android;

import com.crashlytics.reloc.org.apache.commons.io.IOUtils;
import com.crashlytics.tools.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Collection;
import java.util.Vector;

public class MergedReleaseNotes implements StageableReleaseNotes {

    /**
     * String.replace substitutes every occurrence. If the plugin notes lack the marker, the kit
     * notes do not appear at all.
     */
    public static final String KIT_RELEASE_NOTES_MARKER = "<!-- KIT_RELEASE_NOTES_GO_HERE -->";
    private final StageableReleaseNotes _pluginReleaseNotes;
    private final Collection<ReleaseNotes> _kitReleaseNotes;

    public MergedReleaseNotes(StageableReleaseNotes pluginReleaseNotes, Collection<ReleaseNotes> kitReleaseNotes) {
        _pluginReleaseNotes = pluginReleaseNotes;
        _kitReleaseNotes = kitReleaseNotes;
    }

    @Override
    public void commit() throws IOException {
        _pluginReleaseNotes.commit();
    }

    @Override
    public boolean download() {
        return _pluginReleaseNotes.download();
    }

    @Override
    public InputStream getInput() throws IOException {
        // Every kit stream is opened before the plugin notes are read; if one fails to open, those
        // already opened are closed before the failure is passed on.
        Vector<InputStream> inputStreams = new Vector<InputStream>();
        String pluginNotes;
        try {
            for (ReleaseNotes kitNotes : _kitReleaseNotes) {
                inputStreams.add(kitNotes.getInput());
            }
            pluginNotes = FileUtils.streamToString(_pluginReleaseNotes.getInput());
        } catch (IOException e) {
            IOUtils.closeQuietly(new SequenceInputStream(inputStreams.elements()));
            throw e;
        }
        // SequenceInputStream reads the kit streams in order, closing each when it ends. For
        // example, kit texts "<p>A</p>" and "<p>B</p>" become "<p>A</p><p>B</p>".
        String kitNotes    = FileUtils.streamToString(new SequenceInputStream(inputStreams.elements()));
        String mergedNotes = pluginNotes.replace(KIT_RELEASE_NOTES_MARKER, kitNotes);

        return new ByteArrayInputStream(mergedNotes.getBytes());
    }

    @Override
    public String getBuiltInPath() {
        return _pluginReleaseNotes.getBuiltInPath();
    }

    @Override
    public boolean isUpdated() {
        return _pluginReleaseNotes.isUpdated();
    }

    @Override
    public void clearUpdate() throws IOException {
        _pluginReleaseNotes.clearUpdate();
    }

    @Override
    public void setListener(ReleaseNotesListener listener) {
        _pluginReleaseNotes.setListener(listener);
    }
}
