/*
 * Produces one CodeChange that sets key=value lines in a properties-style file, computed against
 * the file text read once at construction. For each requested property, setProperty returns one of
 * three results. It returns nothing if the text after the key already equals =value. It returns a
 * deletion plus an insertion that swaps the text after the key up to the end of the line.
 * Otherwise it appends a new line at the end of the file. All positions refer to the original
 * contents, which are captured together with their line separator.
 */
package com.crashlytics.tools.android.onboard;

import com.crashlytics.tools.utils.FileUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Onboarder which inserts given properties into a properties file
 */
public class PropertiesOnboarder extends EmptyOnboarder {
    private final Code _propertiesFile;
    private final String _propertiesTitle;
    private final String _lineSeparator;
    private final String _currentContents;
    private final Map<String, String> _propertiesToSet;

    public PropertiesOnboarder(Code propertiesFile,
                               String propertiesTitle,
                               Map<String, String> propertiesToSet) throws IOException {
        _propertiesFile = propertiesFile;
        _propertiesTitle = propertiesTitle;
        _propertiesToSet = propertiesToSet;
        // Read once here; later edits to the file are not seen by getCodeChanges.
        _currentContents = _propertiesFile.getCode();
        _lineSeparator = FileUtils.getLineSeparator(_currentContents);
    }

    private List<CodeChange.BlockChange> setProperty(String property, String value) {
        // Matches the first occurrence of the key text anywhere in the contents.
        int propertyPos = _currentContents.indexOf(property);
        if (propertyPos != -1) {
            // Update property
            int replaceStart = property.length() + propertyPos;
            // Example: contents "a=1\nb=2", key "b", value "3" give propertyPos 4 and replaceStart
            // 5. No separator follows, so replaceEnd becomes the length, 7. Since "=2" differs
            // from "=3", characters 5 to 7 are deleted and "=3" is inserted at 5.
            int replaceEnd = _currentContents.indexOf(_lineSeparator, replaceStart);
            replaceEnd = replaceEnd == -1 ? _currentContents.length() : replaceEnd;
            if (_currentContents.substring(replaceStart, replaceEnd).equals("=" + value)) {
                // Nothing to update
                return Collections.emptyList();
            } else {
                return replace(value, replaceStart, replaceEnd);
            }
        }
        // Inserting new property
        return insert(property, value, _currentContents.length());
    }

    private List<CodeChange.BlockChange> replace(String value, int propertyStart, int propertyEnd) {
        // Update with new version
        CodeChange.BlockChange codeDeletion = new CodeChange.Deletion(propertyStart, propertyEnd, HasChange.ChangePriority.UPDATE);
        CodeChange.BlockChange codeInsertion = new CodeChange.Insertion(propertyStart, "=" + value, HasChange.ChangePriority.UPDATE);
        return Arrays.asList(codeDeletion, codeInsertion);
    }

    private List<CodeChange.BlockChange> insert(String property, String value, int position) {
        // The separator comes first, so the new line follows the last existing line without
        // needing a trailing separator.
        String insertString = _lineSeparator + property + "=" + value;
        CodeChange.BlockChange codeInsertion = new CodeChange.Insertion(position, insertString);
        return Collections.singletonList(codeInsertion);
    }

    @Override
    public List<CodeChange> getCodeChanges() throws OnboardException {
        List<CodeChange.BlockChange> changes = new LinkedList<>();
        for (Map.Entry<String, String> prop : _propertiesToSet.entrySet()) {
            changes.addAll(setProperty(prop.getKey(), prop.getValue()));
        }
        return Collections.singletonList(new CodeChange(_propertiesTitle, _propertiesFile, changes));
    }
}
