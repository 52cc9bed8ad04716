/*
 * An immutable pair of a status message and a percent; the percent is not range-checked.
 */
package com.crashlytics.tools.utils;

public class Progress {
  public final String message;
  public final int percent;

  public Progress(String message, int percent) {
    this.message = message;
    this.percent = percent;
  }
}
