/*
 * Checked exception, so callers must catch or declare it; can wrap a cause.
 */
package com.crashlytics.tools.android.exception;

public class DistributionException extends Exception {
  public DistributionException(String msg) {
    super(msg);
  }
  public DistributionException(String msg, Exception e) {
    super(msg, e);
  }
}
