/*
 * Unchecked exception with a message and an optional wrapped cause.
 */
package com.crashlytics.tools.android.exception;

public class PluginException extends RuntimeException {
  public PluginException(String msg) {
    super(msg);
  }
  public PluginException(String msg, Exception e) {
    super(msg, e);
  }
}
