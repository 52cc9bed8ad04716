package com.crashlytics.api;

import java.io.File;

/**
 * The APK of a distribution and when it was built, in whole seconds since the epoch.
 */
public class DistributionData {

  public final File file;
  /**
   * Sent as the decimal text of the built_at field of a distribution upload.
   */
  public final long builtAtEpochSeconds;

  public DistributionData(File file, long builtAtEpochSeconds) {
    this.file = file;
    this.builtAtEpochSeconds = builtAtEpochSeconds;
  }
}
