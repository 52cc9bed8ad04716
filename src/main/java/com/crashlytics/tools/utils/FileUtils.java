package com.crashlytics.tools.utils;

import com.crashlytics.reloc.com.google.common.base.Charsets;
import com.crashlytics.reloc.com.google.common.hash.Hashing;
import com.crashlytics.reloc.com.google.common.io.ByteStreams;
import com.crashlytics.reloc.com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The tool's own file helpers. Text is read and written as UTF-8.
 */
public class FileUtils {

  /**
   * A folder name for the project at root: its name, then a hash of its absolute path, so two
   * projects of the same name get their own folders.
   */
  public static String getIdentifier(File root) {
    // Normalizing first makes "/work/./app" and "/work/app" the same project. Example: /work/app
    // gives "app-" and the first 12 hex digits of the SHA-1 of "/work/app".
    File absolute = root.getAbsoluteFile().toPath().normalize().toFile();
    return absolute.getName() + "-"
        + Hashing.sha1().hashString(absolute.getPath(), Charsets.UTF_8).toString().substring(0, 12);
  }

  /** Creates the directory and its parents when missing; fails when it can't be one. */
  public static void verifyDirectory(File dir) throws IOException {
    // isDirectory is checked first because mkdirs returns false for a folder that already exists.
    // A plain file at the path fails.
    if (!dir.isDirectory() && !dir.mkdirs()) {
      throw new IOException("Could not create directory " + dir.getAbsolutePath());
    }
  }

  public static void mkdirs(File dir) throws IOException {
    verifyDirectory(dir);
  }

  public static void deleteAndRemakeFolder(File dir) throws IOException {
    if (dir.exists()) {
      // The old folder goes with everything in it, so dir always comes back empty.
      com.crashlytics.reloc.org.apache.commons.io.FileUtils.deleteDirectory(dir);
    }
    verifyDirectory(dir);
  }

  public static String fileToString(File file) throws IOException {
    return Files.toString(file, Charsets.UTF_8);
  }

  /** Reads the whole stream as UTF-8 and closes it; a failed read is an unchecked error. */
  public static String streamToString(InputStream stream) {
    try {
      return new String(ByteStreams.toByteArray(stream), Charsets.UTF_8);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    } finally {
      try {
        // A failed close is dropped so it can't replace the result or the read error.
        stream.close();
      } catch (IOException ignored) {
        // nothing left to read
      }
    }
  }

  /** The first line break in contents ("\r\n", "\n\r", "\r" or "\n"); the platform's if none. */
  public static String getLineSeparator(String contents) {
    for (int i = 0; i < contents.length(); i++) {
      char c = contents.charAt(i);
      if (c == '\r' || c == '\n') {
        char other = c == '\r' ? '\n' : '\r';
        // Example: "a\r\nb" gives "\r\n", "a\n\rb" gives "\n\r", "a\n\nb" gives "\n", and a "\r"
        // at the very end gives "\r".
        return i + 1 < contents.length() && contents.charAt(i + 1) == other
            ? contents.substring(i, i + 2)
            : String.valueOf(c);
      }
    }
    return System.getProperty("line.separator");
  }

  public static void copyFile(File from, File to) throws IOException {
    Files.copy(from, to);
  }

  /** Extracts every entry of the archive under dir, then closes it. */
  public static void unzipArchive(ZipFile archive, File dir) throws IOException {
    try {
      Enumeration<? extends ZipEntry> entries = archive.entries();
      while (entries.hasMoreElements()) {
        ZipEntry entry = entries.nextElement();
        File target = new File(dir, entry.getName());
        if (entry.isDirectory()) {
          verifyDirectory(target);
          continue;
        }
        // An archive may list a file without its folder entry, so the parent is made for every
        // file.
        verifyDirectory(target.getParentFile());
        InputStream in = archive.getInputStream(entry);
        OutputStream out = new java.io.FileOutputStream(target);
        try {
          ByteStreams.copy(in, out);
        } finally {
          in.close();
          out.close();
        }
      }
    } finally {
      archive.close();
    }
  }
}
