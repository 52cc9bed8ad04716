package com.crashlytics.tools.android.project;

import java.io.IOException;
import java.util.Properties;

public interface BuildPropertiesManager {

  /** Writes the build properties for the build id where the build carries them, and returns them. */
  Properties updateBuildProperties(String buildId) throws IOException;
}
