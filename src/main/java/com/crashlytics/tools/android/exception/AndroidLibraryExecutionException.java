/*
 * Unchecked exception carrying a message and, optionally, the exception that caused it.
 */
package com.crashlytics.tools.android.exception;

public class AndroidLibraryExecutionException extends RuntimeException {
  public AndroidLibraryExecutionException(String message, Exception e) {
    super(message, e);
  }

  public AndroidLibraryExecutionException(String message) {
    super(message);
  }
}
