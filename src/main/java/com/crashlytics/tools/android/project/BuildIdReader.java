package com.crashlytics.tools.android.project;

import java.io.IOException;

public interface BuildIdReader {

  /** The build id, or null when there is none yet. */
  String getBuildId() throws IOException;
}
