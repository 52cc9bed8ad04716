/*
 * Reads manifest, resource and assets locations from a parsed Gradle file, plus values from a
 * top-level block named crashlytics. Each getter queries the shared GradleParser by a nested path
 * of closure names.
 */
package com.crashlytics.tools.android.onboard;

import com.crashlytics.tools.utils.GradleParser;

import java.util.List;

/**
 * Convenience reader for some important properties in the Gradle file.
 */
public class AndroidGradlePropertyReader {

  /**
   * These are closure paths from the outermost block inward, for example android, then sourceSets,
   * main and manifest, ending at srcFile.
   */
  private static final String[] DEFAULT_MANIFEST_PROPERTY_NAMESPACE =
      { "android", "sourceSets", "main", "manifest", "srcFile" };
  private static final String[] DEFAULT_RES_PROPERTY_NAMESPACE =
      { "android", "sourceSets", "main", "res", "srcDirs" };
  private static final String[] DEFAULT_ASSETS_PROPERTY_NAMESPACE =
      { "android", "sourceSets", "main", "assets", "srcDirs" };
  private static final String[] CRASHLYTICS_RES_OVERRIDE = {"crashlytics", "resPath"};
  private static final String CRASHLYTICS = "crashlytics";
  private final GradleParser _parser;

  public AndroidGradlePropertyReader(GradleParser parser) {
    _parser = parser;
  }

  public String getManifestPath() {
    return _parser.getStringProperty(DEFAULT_MANIFEST_PROPERTY_NAMESPACE);
  }

  // Uses the crashlytics resPath override if set, otherwise the first default res source directory.
  public String getResPath() {
    String overrideResPath = _parser.getStringProperty(CRASHLYTICS_RES_OVERRIDE);
    if (overrideResPath == null) {
      List<String> resPath = _parser.getStringListProperty(DEFAULT_RES_PROPERTY_NAMESPACE);
      // A list that is missing or empty yields null. Otherwise the first res directory is used.
      if (resPath == null || resPath.size() == 0) {
        return null;
      }
      return resPath.get(0);
    }
    return overrideResPath;
  }

  public String getAssetsPath() {
    List<String> assetsPath = _parser.getStringListProperty(DEFAULT_ASSETS_PROPERTY_NAMESPACE);
    if (assetsPath == null || assetsPath.isEmpty()) {
      return null;
    }
    // Unlike the res directory, the last listed assets directory is returned.
    return assetsPath.get(assetsPath.size() - 1);
  }

  public String getProperty(String name) {
    return _parser.getStringProperty(name);
  }

  public String getCrashlyticsProperty(String name) {
    return _parser.getStringProperty(CRASHLYTICS, name);
  }
}
