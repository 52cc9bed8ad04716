// SKELETON: placeholder until the real class is written
package com.crashlytics.tools.android.project;

import com.crashlytics.api.WebApi;
import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class CSymManager {
  public static CSymManager create(Properties properties, File dataDir, ManifestData manifestData, File ndkOutDir, File ndkLibsOutDir, String apiKey, WebApi webApi) { throw new UnsupportedOperationException(); }
  public void generate() throws IOException { throw new UnsupportedOperationException(); }
  public void cache() throws IOException { throw new UnsupportedOperationException(); }
  public void upload() throws IOException { throw new UnsupportedOperationException(); }
}
