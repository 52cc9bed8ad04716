/*
 * Buffers edits to one file and writes them back at once: start reads the file into a buffer,
 * creating the file if it is missing, insert and delete edit that buffer, and complete overwrites
 * the file. Edit positions refer to the file as it was read at start, and they must not decrease
 * from one edit to the next.
 */
package com.crashlytics.tools.android.onboard;

import com.crashlytics.reloc.org.apache.commons.io.IOUtils;
import com.crashlytics.tools.android.DeveloperTools;
import com.crashlytics.tools.utils.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Code that corresponds to a file to which the code should be written.
 */
public class FileCode implements Code {

  private StringBuffer _codeBuffer;
  /**
   * This is the lowest original position the next edit may use. It is set to the start of each
   * edit, so repeating the same position is allowed.
   */
  private int _minimumChangeAllowedAt;
  /**
   * Holds the net characters added minus removed so far, which maps original positions onto the
   * buffer.
   */
  private int _currentOffset;
  private File _targetFile;

  public FileCode(File targetFile) {
    _targetFile = targetFile;
    _codeBuffer = null;
    _minimumChangeAllowedAt = 0;
    _currentOffset = 0;
  }

  @Override
  public String getCode() {
    try {
      // Reads the file on disk, not the buffer, so pending edits are not visible here; a read
      // failure yields an empty string.
      return FileUtils.fileToString(_targetFile);
    } catch (IOException ex) {
      return "";
    }
  }

  @Override
  public void delete(int start, int numCharsDeleting) {
    DeveloperTools.logD("deleting from " + start + " to " + (numCharsDeleting + start)
        + "(current offset:)" + _currentOffset);
    if (start < _minimumChangeAllowedAt) {
      throw new RuntimeException("Code can only be manipulated in increasing order.");
    }

    // Positions refer to the original code, so shift them by the edits made so far
    _codeBuffer.delete(start + _currentOffset, start + numCharsDeleting + _currentOffset);
    _minimumChangeAllowedAt = start;
    // Example: after inserting 3 characters at 5, the offset is 3; deleting 2 characters at 10
    // then removes buffer range 13..15 and leaves the offset at 1.
    _currentOffset -= numCharsDeleting;
  }

  @Override
  public void insert(int start, String text) {
    DeveloperTools.logD("inserting at " + start + " expanding by " + text.length() + " the text:"
        + text + "(current offset:)" + _currentOffset);
    if (start < _minimumChangeAllowedAt) {
      throw new RuntimeException("Code can only be manipulated in increasing order.");
    }

    _codeBuffer.insert(start + _currentOffset, text);
    int numCharsAdded = text.length();
    _minimumChangeAllowedAt = start;
    _currentOffset += numCharsAdded;
  }

  @Override
  public void start() {
    try {
      _targetFile.createNewFile();
      _codeBuffer = new StringBuffer(FileUtils.fileToString(_targetFile));
    } catch (IOException e) {
      throw new RuntimeException("File not found", e);
    }
    _minimumChangeAllowedAt = 0;
    _currentOffset = 0;
  }

  @Override
  public void complete() {
    FileWriter writer = null;
    try {
      writer = new FileWriter(_targetFile);
      // Write errors are logged and rethrown, so the caller learns that the edits were not saved.
      writer.write(_codeBuffer.toString());
    } catch (IOException ex) {
      DeveloperTools.logE("Crashlytics could not write to file", ex);
      throw new RuntimeException("Crashlytics could not write to file " + _targetFile, ex);
    } finally {
      IOUtils.closeQuietly(writer);
    }
  }

}
