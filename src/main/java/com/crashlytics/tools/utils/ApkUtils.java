// SKELETON: placeholder until the real class is written
package com.crashlytics.tools.utils;

import com.crashlytics.api.AppRelease;
import java.io.File;
import java.io.IOException;

public class ApkUtils {
  public static AppRelease readBuildPropertiesFromApk(File apk) throws IOException { throw new UnsupportedOperationException(); }
}
