package com.crashlytics.tools.android.project;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.tools.utils.PropertiesUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The form fields sent with a cached mapping file, kept in the {@code <buildId>.meta} properties
 * file beside it. The names are those of the code mapping upload (see CodeMappingMetadata); the
 * build id is the executable's identifier.
 */
public class DeobsMetadata {
  /**
   * Not final, because load replaces the whole set.
   */
  private Properties _fields = new Properties();

  public DeobsMetadata() {
  }

  DeobsMetadata(String buildId, String obfuscator, String obfuscatorVersion, AndroidProject project) {
    final Optional<Integer> versionCode = project.getManifestData().getVersionCode();
    put("project[identifier]", project.getPackageName());
    // As for cSYM files, a missing version code is sent as 0.
    put("project[build_version]", versionCode.isPresent() ? versionCode.get().toString() : "0");
    put("project[display_version]", project.getManifestData().getVersionName());
    put("code_mapping[type]", obfuscator);
    put("code_mapping[type_version]", obfuscatorVersion);
    put("code_mapping[executables][][identifier]", buildId);
  }

  private void put(String name, String value) {
    // Properties takes no null values, so a missing field is not written at all.
    if (value != null) {
      _fields.setProperty(name, value);
    }
  }

  public void load(File file) throws IOException {
    // Replaces every field, including those set by the constructor.
    _fields = PropertiesUtils.read(file);
  }

  void save(File file) throws IOException {
    PropertiesUtils.write(file, _fields, null);
  }

  /** A new, modifiable map of the fields. */
  public Map<String, String> toMap() {
    final Map<String, String> map = new LinkedHashMap<String, String>();
    // The map's order is that of stringPropertyNames, not the file's.
    for (String name : _fields.stringPropertyNames()) {
      map.put(name, _fields.getProperty(name));
    }
    return map;
  }
}
