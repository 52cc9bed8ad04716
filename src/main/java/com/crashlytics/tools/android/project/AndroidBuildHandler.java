package com.crashlytics.tools.android.project;

import java.io.IOException;

/**
 * Keeps a project's build resources: the build id and build properties, and the build event.
 */
public interface AndroidBuildHandler {

  /**
   * This returns what the update changed.
   */
  ResourceUpdateData updateBuildResources() throws IOException;

  void cleanBuildResources() throws IOException;

  void notifyBuildEvent();
}
