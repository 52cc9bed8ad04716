package com.crashlytics.tools.android.project.codemapping.csym;

/**
 * A checked exception related to errors during cSYM operations.
 */
public class CSymException extends Exception {

    /**
     * Constructs a new exception with the specified detail message.
     *
     * @param message
     */
    public CSymException(String message) {
        // Used for processing failures that have no underlying exception to wrap.
        super(message);
    }
    /**
     * Constructs a new exception with the specified detail message and cause.
     *
     * @param message
     * @param cause
     */
    public CSymException(String message, Throwable cause) {
        // Keeps the underlying exception as the cause so its stack trace is not lost.
        super(message, cause);
    }

}
