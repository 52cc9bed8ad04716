package com.crashlytics.tools.android.project.codemapping;

/**
 * A checked exception related to code mapping file operations.
 */
public class CodeMappingException extends Exception {

    /**
     * Constructs a new exception with the specified detail message.
     *
     * @param detailMessage
     */
    public CodeMappingException(String detailMessage) {
        // Used when only a message describes the failure and there is no underlying exception to
        // wrap.
        super(detailMessage);
    }

    /**
     * Constructs a new exception with the specified cause.
     *
     * @param throwable
     */
    public CodeMappingException(Throwable throwable) {
        // When wrapping, the detail message becomes the cause's toString(), so callers still get a
        // readable message.
        super(throwable);
    }

    /**
     * Constructs a new exception with the specified detail message and cause.
     *
     * @param detailMessage
     * @param throwable
     */
    public CodeMappingException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
