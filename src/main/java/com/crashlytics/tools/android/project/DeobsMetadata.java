// SKELETON: placeholder until the real class is written
package com.crashlytics.tools.android.project;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class DeobsMetadata {
  public void load(File file) throws IOException { throw new UnsupportedOperationException(); }
  public Map<String, String> toMap() { throw new UnsupportedOperationException(); }
}
