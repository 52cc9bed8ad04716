// SKELETON: placeholder until the real class is written
package com.crashlytics.tools.android.project;

public class DataDirDeobsManager implements DeobfuscationManager {
  public DataDirDeobsManager(AndroidProject project, BuildIdReader reader) { }
  public void storeDeobfuscationFile(java.io.File f, String o, String v) { throw new UnsupportedOperationException(); }
  public boolean hasCachedDeobfuscationFiles() { throw new UnsupportedOperationException(); }
  public java.util.List<java.io.File> getDeobfuscationFiles() { throw new UnsupportedOperationException(); }
  public java.io.File getDeobfuscationStorageDirectory() { throw new UnsupportedOperationException(); }
}
