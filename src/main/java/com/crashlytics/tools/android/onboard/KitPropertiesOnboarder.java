package com.crashlytics.tools.android.onboard;

import com.crashlytics.tools.utils.FileUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Onboarder which puts kits into kits.properties, one group:artifact:version line each
 */
public class KitPropertiesOnboarder extends EmptyOnboarder {

    /**
     * A kit and the version its line gets.
     */
    public static class KitVersionPair {
        private final Kit _kit;
        private final String _version;

        public KitVersionPair(Kit kit, String version) {
            _kit = kit;
            _version = version;
        }
    }

    private final Code _kitsFile;
    private final List<KitVersionPair> _kits;
    private final String _lineSeparator;
    private final String _currentContents;

    public KitPropertiesOnboarder(Code kitsFile, List<KitVersionPair> kits) throws IOException {
        _kitsFile = kitsFile;
        _kits = kits;
        // The contents are read once, at construction, and all offsets refer to this snapshot.
        _currentContents = _kitsFile.getCode();
        _lineSeparator = FileUtils.getLineSeparator(_currentContents);
    }

    /**
     * The offset of the line that begins with the entry, or -1. The entry ends with its ":", so
     * "...:crashlytics:" does not find a "...:crashlytics-ndk:" line.
     */
    private int findEntry(String entry) {
        int entryPos = _currentContents.indexOf(entry);
        while (entryPos > 0 && _currentContents.charAt(entryPos - 1) != '\n'
                && _currentContents.charAt(entryPos - 1) != '\r') {
            entryPos = _currentContents.indexOf(entry, entryPos + 1);
        }
        return entryPos;
    }

    @Override
    public List<CodeChange> getCodeChanges() throws OnboardException {
        List<CodeChange.BlockChange> changes = new LinkedList<>();
        // New lines go at the end; only the first may need to end the file's last line.
        boolean atLineStart = _currentContents.isEmpty() || _currentContents.endsWith(_lineSeparator);
        for (KitVersionPair pair : _kits) {
            // For example, "com.example:kit:" matched against the line "com.example:kit:1.0"
            // leaves the version "1.0" after the entry.
            String entry = pair._kit.getUnversionedBareGradleDependencyString() + ":";
            // Look-ups go to the snapshot, not to the changes made so far. A kit listed twice that
            // is missing from the file is therefore appended twice.
            int entryPos = findEntry(entry);
            if (entryPos == -1) {
                changes.add(new CodeChange.Insertion(_currentContents.length(),
                        (atLineStart ? "" : _lineSeparator) + entry + pair._version + _lineSeparator));
                // Each appended line ends with the separator, so later appended lines need no
                // leading one.
                atLineStart = true;
                continue;
            }
            int versionStart = entryPos + entry.length();
            // The version runs to the next separator, or to the end of the file when the entry is
            // on the last line.
            int versionEnd = _currentContents.indexOf(_lineSeparator, versionStart);
            versionEnd = versionEnd == -1 ? _currentContents.length() : versionEnd;
            // A version that already matches gives no change.
            if (!_currentContents.substring(versionStart, versionEnd).equals(pair._version)) {
                // The deletion and the insertion share one start offset, which together replace
                // the old version text.
                changes.addAll(Arrays.asList(
                        new CodeChange.Deletion(versionStart, versionEnd, HasChange.ChangePriority.UPDATE),
                        new CodeChange.Insertion(versionStart, pair._version, HasChange.ChangePriority.UPDATE)));
            }
        }
        // One CodeChange is returned even when it holds no block changes.
        return Collections.singletonList(
                new CodeChange(OnboardingConstants.KITS_PROPERTIES_TITLE, _kitsFile, changes));
    }
}
