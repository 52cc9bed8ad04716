package com.crashlytics.tools.android.onboard;

import com.crashlytics.reloc.com.google.common.base.Strings;
import com.crashlytics.tools.android.DeveloperTools;

import java.io.IOException;

/**
 * Provides reusable utility methods for working with blocks of code
 */
public class CodeBlockUtils {

    /**
     * Inject toAdd after the searched item. If searched cannot be found, a warning is logged and
     * toAdd is inserted at the start.
     */
    public static CodeChange.BlockChange injectAfter(String searched, String contents, String toAdd) {
        // Only the first occurrence is used.
        int offset = contents.indexOf(searched);
        if (offset == -1) {
            DeveloperTools.logW("Could not find " + searched + " to add: " + toAdd, new IOException("Crashlytics failed to find item"));
            // Falling back to offset 0 keeps the text in the output instead of dropping it.
            return new CodeChange.Insertion(0, toAdd); // hack to not lose the change
        }

        // The +1 skips one character past the match, normally a newline or brace, for example "{"
        // found at 5 inserts at 6.
        return new CodeChange.Insertion(offset + searched.length() + 1, toAdd);
    }

    /**
     * Prefixes source with entry repeated numEntries times; zero or negative leaves source
     * unchanged.
     */
    public static String indentString(int numEntries, String entry, String source) {
        return Strings.repeat(entry, numEntries) + source;
    }
}
