/*
 * Opens an APK as a zip archive, looks up the build properties asset, and maps five of its keys
 * into an AppRelease; an APK without that asset yields null. The entry's reader and the archive
 * are each closed in a finally block, so both close on every path, errors included.
 */
package com.crashlytics.tools.utils;

import com.crashlytics.api.AppRelease;
import com.crashlytics.tools.android.project.AssetsBuildPropertiesManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads what the tool put into an APK.
 */
public class ApkUtils {

  /**
   * The release that the APK's build properties (written by AssetsBuildPropertiesManager) describe,
   * or null when the APK has none.
   */
  public static AppRelease readBuildPropertiesFromApk(File apk) throws IOException {
    final ZipFile zip = new ZipFile(apk);
    try {
      final ZipEntry entry = zip.getEntry("assets/" + AssetsBuildPropertiesManager.BUILD_PROPERTIES_FILE);
      // Returning from inside the try still runs the outer finally, so the archive is closed on
      // this path too.
      if (entry == null) {
        return null;
      }
      // The asset is decoded as UTF-8. A key missing from it reaches the AppRelease constructor as
      // null.
      final InputStreamReader in = new InputStreamReader(zip.getInputStream(entry), "UTF-8");
      final Properties properties;
      try {
        properties = PropertiesUtils.read(in);
      } finally {
        in.close();
      }
      return new AppRelease(properties.getProperty(AssetsBuildPropertiesManager.APP_NAME),
          properties.getProperty(AssetsBuildPropertiesManager.PACKAGE_NAME),
          properties.getProperty(AssetsBuildPropertiesManager.BUILD_ID),
          properties.getProperty(AssetsBuildPropertiesManager.VERSION_NAME),
          properties.getProperty(AssetsBuildPropertiesManager.VERSION_CODE));
    } finally {
      zip.close();
    }
  }

  private ApkUtils() { }
}
