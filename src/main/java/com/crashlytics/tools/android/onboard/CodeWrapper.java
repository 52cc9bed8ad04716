package com.crashlytics.tools.android.onboard;

import java.io.IOException;

/**
 * This class exists as a wrapper around any Code implementation and
 * purely exists so other Code implementations can easily extend and
 * append functionality.
 *
 */
public class CodeWrapper implements Code {
    /**
     * Every call is delegated unchanged; subclasses override only the steps they need.
     */
    private final Code _wrappedCode;

    /**
     * The wrapped code is not checked for null; a null one fails on first use.
     */
    public CodeWrapper(Code wrappedCode) {
        _wrappedCode = wrappedCode;
    }

    /**
     * @return the current code state.
     */
    @Override
    public String getCode() throws IOException {
        return _wrappedCode.getCode();
    }

    /**
     * Step 1: Start the document.
     */
    @Override
    public void start() throws CodeModificationException {
        // Call order is start, then deletes and inserts as CodeChange sorts them, then complete.
        _wrappedCode.start();
    }

    /**
     * Step 2: Delete numChars characters starting at position start.
     *
     * @param start    - the position that deletion will start at.
     * @param numChars - the number of chars to delete.
     */
    @Override
    public void delete(int start, int numChars) throws CodeModificationException {
        // Delegates using the same start and length in chars.
        _wrappedCode.delete(start, numChars);
    }

    /**
     * Step 3: Insert text at position start.
     *
     * @param start - the position text will be inserted
     * @param text  - the text that will be inserted
     */
    @Override
    public void insert(int start, String text) throws CodeModificationException {
        // Delegates using the same position and text.
        _wrappedCode.insert(start, text);
    }

    /**
     * Step 4: Complete the transform.
     */
    @Override
    public void complete() throws CodeModificationException {
        // Called even after a failed step when driven by CodeChange.applyChange.
        _wrappedCode.complete();
    }


}
