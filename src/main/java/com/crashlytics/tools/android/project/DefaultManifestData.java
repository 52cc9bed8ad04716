// SKELETON: placeholder until the real class is written
package com.crashlytics.tools.android.project;

import java.io.File;
import java.io.IOException;

public class DefaultManifestData implements ManifestData {
  public static ManifestData createManifest(ManifestProvider provider) throws ManifestIOException { throw new UnsupportedOperationException(); }
  public static ManifestData createManifest(ManifestProvider provider, File resDir) throws IOException, ManifestIOException { throw new UnsupportedOperationException(); }
  public String getApplicationName() { throw new UnsupportedOperationException(); }
  public java.io.File getLauncherIcon() { throw new UnsupportedOperationException(); }
  public com.crashlytics.reloc.com.google.common.base.Optional<Integer> getVersionCode() { throw new UnsupportedOperationException(); }
  public String getVersionName() { throw new UnsupportedOperationException(); }
  public boolean declaresService(String c) { throw new UnsupportedOperationException(); }
  public String getMainActivity() { throw new UnsupportedOperationException(); }
  public String getApplicationClass() { throw new UnsupportedOperationException(); }
  public java.util.Hashtable<String,String> getMetaData() { throw new UnsupportedOperationException(); }
  public boolean hasPermission(String p) { throw new UnsupportedOperationException(); }
  public boolean hasActivity(ActivityData a) { throw new UnsupportedOperationException(); }
  public String getPackageName() { throw new UnsupportedOperationException(); }
  public com.crashlytics.reloc.com.google.common.base.Optional<String> getApiKey() { throw new UnsupportedOperationException(); }
}
