package com.crashlytics.tools.android;

import com.crashlytics.reloc.com.google.common.base.Optional;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manages retrieval of the plugin and kit release notes, tracking updates to the plugin release notes
 * as they become available, and sharing updated release notes with registered listeners.
 */
public class ReleaseNotesManager implements ReleaseNotesListener {
    private final ReleaseNotesFactory _releaseNotesFactory;
    private final List<ReleaseNotesListener> _releaseNotesListeners = new CopyOnWriteArrayList<ReleaseNotesListener>();
    private StageableReleaseNotes _pluginReleaseNotes;
    private Map<String,ReleaseNotes> _kitReleaseNotes = new ConcurrentHashMap<String, ReleaseNotes>();

    public ReleaseNotesManager(ReleaseNotesFactory factory, StageableReleaseNotes releaseNotes) {
        _releaseNotesFactory = factory;
        _pluginReleaseNotes = releaseNotes;
    }

    public Optional<StageableReleaseNotes> downloadPluginReleaseNotes() {
        StageableReleaseNotes releaseNotes =  _releaseNotesFactory.createPluginReleaseNotes();
        // The manager listens so a commit on these notes updates the current notes and reaches its
        // own listeners.
        releaseNotes.setListener(this);
        return releaseNotes.download() ? Optional.of(releaseNotes) : Optional.<StageableReleaseNotes>absent();
    }

    public Optional<ReleaseNotes> downloadKitReleaseNotes(String packageName, String version) {
           // A failed download is not stored, so a kit's previous notes, if any, stay in the map.
           ReleaseNotes kitReleaseNotes = _releaseNotesFactory.createKitReleaseNotes(packageName, version);
           if (kitReleaseNotes.download()) {
              // Keyed by package, so a newer version replaces the older notes in the merged view.
              _kitReleaseNotes.put(packageName, kitReleaseNotes);
              return Optional.of(kitReleaseNotes);
           } else {
               return Optional.absent();
           }
    }

    public synchronized StageableReleaseNotes getReleaseNotes() {
        return _pluginReleaseNotes;
    }

    public synchronized StageableReleaseNotes getKitAndPluginReleaseNotes() {
        // Built from a live view of the kit map, so kits added later still appear when input is
        // read.
        return new MergedReleaseNotes(_pluginReleaseNotes, _kitReleaseNotes.values());
    }

    /**
     * Adds a listener to receive release notes updates.
     */
    public void addReleaseNotesListener(ReleaseNotesListener listener) {
        if (listener != null) {
            _releaseNotesListeners.add(listener);
        }
    }

    public void removeReleaseNotesListener(ReleaseNotesListener listener) {
        if (listener != null) {
            _releaseNotesListeners.remove(listener);
        }
    }

    /**
     * Indicates new release notes can be retrieved via getReleaseNotes.
     */
    public void notifyAboutInitialReleaseNotesAvailability() {
        if (_pluginReleaseNotes.isUpdated()) {
            releaseNotesUpdated(_pluginReleaseNotes);
        }
    }

    /**
     * Callback when new release notes can be retrieved via getReleaseNotes.
     * @param notes The release notes that have come in from the plugin.
     */
    @Override
    public synchronized void releaseNotesUpdated(StageableReleaseNotes notes) {
        _pluginReleaseNotes = notes;
        for (ReleaseNotesListener l : _releaseNotesListeners) {
            l.releaseNotesUpdated(notes);
        }
    }

    @Override
    public void releaseNotesCleared(StageableReleaseNotes notes) {
        // Not synchronized; the copy-on-write list lets listeners be iterated while others are
        // added.
        for (ReleaseNotesListener l : _releaseNotesListeners) {
            l.releaseNotesCleared(notes);
        }
    }
}
