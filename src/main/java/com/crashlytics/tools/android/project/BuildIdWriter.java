package com.crashlytics.tools.android.project;

import java.io.File;
import java.io.IOException;

public interface BuildIdWriter {

  boolean fileExists();

  void removeBuildId();

  /** Writes a new random build id and returns it. */
  String updateBuildId() throws IOException;

  /**
   * This writes the given id, whereas updateBuildId makes a random one.
   */
  void setBuildId(String buildId) throws IOException;

  File getResourceFile();
}
