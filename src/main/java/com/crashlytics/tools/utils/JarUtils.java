/*
 * Reads Specification-Version values from jar manifests and orders version strings.
 * VERSION_STRING_COMPARATOR compares dotted versions, and getVersionComparator applies it to
 * manifests through getVersion. extractManifestVersion and getMaybeManifest open a jar file, log
 * any failure through DeveloperTools and return null instead of throwing.
 */
package com.crashlytics.tools.utils;

import com.crashlytics.reloc.com.google.common.collect.Ordering;
import com.crashlytics.tools.android.DeveloperTools;

import java.io.File;
import java.util.Comparator;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class JarUtils {
  private static final String VERSION_ATTRIBUTE =
      Attributes.Name.SPECIFICATION_VERSION.toString();

  /**
   * Compares the first three dot-separated parts as numbers, then any remainder as plain text. For
   * example, "1.10.0" sorts after "1.9.5" because 10 > 9, and "1.2.3" sorts before "1.2.3.b"
   * because "" sorts before "b". Both strings need at least three numeric parts, or the parsing
   * throws.
   */
  public static final Comparator<String> VERSION_STRING_COMPARATOR =
      new Comparator<String>() {
        public int compare(String v1, String v2) {
          // The limit of 4 keeps everything after the third dot as one qualifier, so "1.2.3.4.5"
          // has the qualifier "4.5".
          String[] v1parts = v1.split("\\.", 4);
          String[] v2parts = v2.split("\\.", 4);

          for (int i = 0; i < 3; i++) {
            int v1x = Integer.parseInt(v1parts[i]);
            int v2x = Integer.parseInt(v2parts[i]);
            if (v1x < v2x) {
              return -1;
            } else if (v1x > v2x) {
              return 1;
            }
          }

          String v1q = (v1parts.length > 3) ? v1parts[3] : "";
          String v2q = (v2parts.length > 3) ? v2parts[3] : "";

          return v1q.compareTo(v2q);
        }
      };

  public static final Comparator<Manifest> getVersionComparator(final String attributeKey) {
    return new Comparator<Manifest>() {
      public int compare(Manifest m1, Manifest m2) {
        // A manifest without that version sorts before any that has one.
        return Ordering.from(VERSION_STRING_COMPARATOR).nullsFirst().compare(
            getVersion(m1, attributeKey), getVersion(m2, attributeKey));
      }
    };
  }

  /**
   * Looks in the named per-entry section, not in the main attributes. Returns null when that
   * section or its version value is missing.
   */
  public static String getVersion(Manifest manifest, String attributesKey) {
    Attributes attrs = manifest.getAttributes(attributesKey);
    if (attrs != null) {
      return attrs.getValue(VERSION_ATTRIBUTE);
    }
    return null;
  }

  /**
   * Returns null for a null or absent file and for any failure while opening or reading. A jar
   * without a manifest also ends up null, through the caught exception.
   */
  public static String extractManifestVersion(File jarFile, String attributesKey) {
    String thisVersion = null;
    if (jarFile != null && jarFile.exists()) {
      try (JarFile jar = new JarFile(jarFile)) {
        thisVersion = getVersion(jar.getManifest(), attributesKey);
      }
      catch (Exception e) {
        DeveloperTools.logW("Exception while retrieving version from " + jarFile + ".", e);
        thisVersion = null;
      }
    }
    return thisVersion;
  }

  /**
   * Returns null when the file is absent, has no manifest or cannot be read. Failures are logged,
   * not thrown.
   */
  public static Manifest getMaybeManifest(File jarFile) {
    Manifest manifest = null;
    try {
      if (jarFile.exists()) {
        try (JarFile jar = new JarFile(jarFile)) {
          manifest = jar.getManifest();
        }
      }
    } catch (Exception e) {
      DeveloperTools.logW("Could not read manifest from " + jarFile, e);
    }
    return manifest;
  }
}
