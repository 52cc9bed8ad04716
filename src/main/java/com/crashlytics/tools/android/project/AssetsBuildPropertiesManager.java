// SKELETON: placeholder until the real class is written
package com.crashlytics.tools.android.project;

public class AssetsBuildPropertiesManager implements BuildPropertiesManager {
  public AssetsBuildPropertiesManager(AndroidProject project) { }
  public java.util.Properties updateBuildProperties(String id) { throw new UnsupportedOperationException(); }
}
