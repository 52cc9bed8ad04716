/*
 * Holds one library dependency as an immutable value: its name, archive file, version and modified
 * time, plus an aar-or-jar flag worked out once from the file extension. Equality and hashing
 * cover all five fields, so two entries for the same file with different timestamps are distinct.
 * name, file and version must be non-null, because the constructor, equals and hashCode
 * dereference them.
 */
package com.crashlytics.tools.android.project.library;

import com.crashlytics.reloc.com.google.common.io.Files;
import com.crashlytics.reloc.org.apache.ivy.core.module.id.ModuleId;

import java.io.File;

/**
 * A version of a library for Android development, either jar or aar (Android library).
 */
public class AndroidLibrary {

  public final String name;          // Dependency name
  public final File file;            // Location of the archive file
  public final String version;       // Version of the dependency
  public final long timestamp;       // Last-modified timestamp of the archive file

  private final boolean _isAar;

  public AndroidLibrary(String name, File file, String version, long lastModified) {
    this.name = name;
    this.file = file;
    this.version = version;
    this.timestamp = lastModified;

    // The extension is lower-cased and trimmed before the test, so "lib.AAR" gives "aar" and
    // counts as aar, while "lib.jar" does not.
    _isAar = Files.getFileExtension(file.getName()).toLowerCase().trim().endsWith("aar");
  }

  public final boolean isAar() {
    return _isAar;
  }

  @Override
  public String toString() {
    return name + ":" + file.getName() + ":" + version + ":" + timestamp;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    AndroidLibrary that = (AndroidLibrary) o;

    if (timestamp != that.timestamp) {
      return false;
    }
    if (!file.equals(that.file)) {
      return false;
    }
    // This is true when the two flags differ.
    if (!_isAar == that._isAar) {
      return false;
    }
    if (!name.equals(that.name)) {
      return false;
    }
    if (!version.equals(that.version)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Folds the 64-bit timestamp into an int by XOR-ing its high and low halves. The fields then
    // combine in the usual 31-multiplier pattern, over the same fields that equals compares.
    int result = (int) (timestamp ^ (timestamp >>> 32));
    result = 31 * result + version.hashCode();
    result = 31 * result + name.hashCode();
    result = 31 * result + file.hashCode();
    result = 31 * result + (Boolean.valueOf(_isAar).hashCode());
    return result;
  }

  public static String getModuleName(ModuleId moduleId) {
    // Ivy's ModuleId prints as organisation#name, so "com.foo#bar" becomes "com-foo_bar".
    return moduleId.toString().replace('.', '-').replace('#', '_');
  }
}
