package com.crashlytics.tools.android.onboard;

import java.io.IOException;

/**
 * A visitor-like interface that can be used to modify the contents of a
 * program.
 *
 */
public interface Code {

    /**
     * @return the current code state.
     */
    String getCode() throws IOException;

    /**
     * Step 1: Start the document.
     */
    void start() throws CodeModificationException;

    /**
     * Step 2: Delete numChars characters starting at position start.
     *
     * @param start - the position that deletion will start at.
     * @param numChars - the number of chars to delete.
     */
    void delete(int start, int numChars) throws CodeModificationException;

    /**
     * Step 3: Insert text at position start.
     *
     * @param start - the position text will be inserted
     * @param text - the text that will be inserted
     */
    void insert(int start, String text) throws CodeModificationException;

    /**
     * Step 4: Complete the transform.
     */
    void complete() throws CodeModificationException;


    /**
     * Thrown by any Code step; CodeChange.applyChange still calls complete() after it.
     */
    class CodeModificationException extends Exception {
        public CodeModificationException(String message, Exception cause) {
            super(message, cause);
        }

        public CodeModificationException(String message) {
            super(message);
        }
    }
}
