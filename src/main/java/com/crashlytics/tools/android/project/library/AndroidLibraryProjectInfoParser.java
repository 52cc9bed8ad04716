/*
 * Records which libraries a generated project was built from by writing two properties per
 * library, its version and its timestamp, keyed by the library's name. The single-library entry
 * point wraps its argument in a one-element list and reuses the group writer.
 */
package com.crashlytics.tools.android.project.library;

import com.crashlytics.tools.utils.PropertiesUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Properties;

/**
 * Writes kit-version.properties: the version and archive timestamp of each library a project was
 * made from, as name.version and name.timestamp.
 */
class AndroidLibraryProjectInfoParser {
  private static final String COMMENT = "The kit libraries this project was made from.";

  static void writeAarLibraryInfo(File file, AndroidLibrary library) throws IOException {
    writeJarGroupInfo(file, Collections.singletonList(library));
  }

  static void writeJarGroupInfo(File file, Iterable<AndroidLibrary> libraries) throws IOException {
    Properties properties = new Properties();
    for (AndroidLibrary library : libraries) {
      // Libraries that share a name write the same keys, so the last one in iteration order is the
      // one kept.
      properties.setProperty(library.name + ".version", library.version);
      properties.setProperty(library.name + ".timestamp", String.valueOf(library.timestamp));
    }
    PropertiesUtils.write(file, properties, COMMENT);
  }
}
