/*
 * Keeps one string in a named file, written as UTF-8 bytes and read back whole. Each put replaces
 * the whole file, and get returns absent when the file is missing or cannot be read, logging the
 * read failure.
 */
package com.crashlytics.api.storage;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.org.apache.commons.io.IOUtils;
import com.crashlytics.tools.android.DeveloperTools;
import com.crashlytics.tools.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * This class uses UTF-8
 */
public class FileStore implements Storage<String> {

  private static Charset UTF_8 = Charset.forName("UTF-8");

  private String _filename;

  public FileStore(String filename) {
    _filename = filename;
  }

  @Override
  public void put(String data) throws IOException {
    File file = new File(_filename);
    FileOutputStream stream = null;

    try {
      // Opening without append mode truncates any earlier contents, so only the latest value
      // survives.
      stream = new FileOutputStream(file);
      stream.write(data.getBytes(UTF_8));
      stream.flush();
    } finally {
      IOUtils.closeQuietly(stream);
    }
  }

  @Override
  public Optional<String> get() {
    File file = new File(_filename);

    if (!file.exists()) {
      return Optional.absent();
    }

    try {
      return Optional.fromNullable(FileUtils.fileToString(file));
    } catch (IOException e) {
      DeveloperTools.logE("Could not read cache file " + file, e);
      return Optional.absent();
    }
  }

  @Override
  public boolean purge() {
    // Returns false when the file did not exist or could not be deleted.
    return new File(_filename).delete();
  }

  @Override
  public String filename() {
    return _filename;
  }
}
