package com.crashlytics.tools.android.project;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Caches a project's mapping files until they are uploaded. Each cached file is named
 * {@code <buildId>.zip} with a {@code <buildId>.meta} beside it.
 */
public interface DeobfuscationManager {

  void storeDeobfuscationFile(File mappingFile, String obfuscator, String obfuscatorVersion) throws IOException;

  boolean hasCachedDeobfuscationFiles();

  /**
   * Cached zips in name order; each has a .meta with the same base name.
   */
  List<File> getDeobfuscationFiles() throws IOException;

  /** Where sent files are kept, or null to delete them. */
  File getDeobfuscationStorageDirectory();
}
