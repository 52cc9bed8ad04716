/*
 * Stores a string in a file behind a fixed-size binary header. put encodes the text with
 * Transform, builds a header from the encoded length, and writes the header bytes followed by the
 * text through Overlay. get reverses this by reading the header, branching on its version, reading
 * the stated number of text bytes and decoding them. Format, missing-file and I/O failures are
 * logged and yield absent, while an unknown version leaves get as an unchecked
 * UnsupportedVersionException.
 */
package com.crashlytics.api.storage;

import com.crashlytics.api.storage.conversion.Overlay;
import com.crashlytics.api.storage.conversion.Transform;
import com.crashlytics.api.storage.detail.Header;
import com.crashlytics.api.storage.exception.InvalidFormatException;
import com.crashlytics.api.storage.exception.UnsupportedVersionException;
import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.org.apache.commons.io.IOUtils;
import com.crashlytics.tools.android.DeveloperTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Hexifier implements Storage<String> {

  private final String _filename;

  public Hexifier(String filename) {
    _filename = filename;
  }

  /**
   * Any IOException (such as FileNotFoundException) or SecurityException raised while
   * writing is passed on to the caller, who should handle it appropriately.
   */
  @Override
  public void put(String text) throws IOException {
    OutputStream out = null;

    try {
      text = Transform.encode(text);
      // The stored length is the char count of the encoded text, and get later reads that many
      // bytes after the header.
      Header header = Header.get(text.length());

      out = new BufferedOutputStream(new FileOutputStream(_filename));
      // The 16-byte header comes first, then the UTF-8 text, so a 5-char ASCII payload yields a
      // 21-byte file.
      byte[] bytes = Overlay.bytes(header, text);
      out.write(bytes);
    } finally {
      IOUtils.closeQuietly(out);
    }
  }

  @Override
  public Optional<String> get() {
    InputStream in = null;

    try {
      in = new BufferedInputStream(new FileInputStream(_filename));
      final Header header = Overlay.extractHeader(in);
      // The header's length field tells extractText how many text bytes follow.
      switch (header.version) {
        case 1:
          String txt = Overlay.extractText(in, header.length);
          return Optional.of(Transform.decode(txt));
        default:
          // This is unchecked and matches none of the catch clauses below, so it propagates after
          // finally closes the stream.
          throw new UnsupportedVersionException();
      }
    } catch (InvalidFormatException e) {
      // Overlay throws this when the file ends before the header or before the declared text
      // length.
      DeveloperTools.logE("Crashlytics couldn't recognize the format of " + _filename, e);
    } catch (FileNotFoundException e) {
      DeveloperTools.logI("Crashlytics couldn't find file " + _filename);
    } catch (IOException e) {
      DeveloperTools.logE("Crashlytics couldn't read " + _filename, e);
    } finally {
      IOUtils.closeQuietly(in);
    }
    // Reached only after a caught failure, because the successful path returns inside the switch.
    return Optional.absent();
  }

  @Override
  public boolean purge() {
    return new File(_filename).delete();
  }

  @Override
  public String filename() {
    return _filename;
  }
}
