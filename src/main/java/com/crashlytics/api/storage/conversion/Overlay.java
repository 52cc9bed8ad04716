package com.crashlytics.api.storage.conversion;

import com.crashlytics.api.storage.detail.Header;
import com.crashlytics.api.storage.exception.InvalidFormatException;
import com.crashlytics.reloc.org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Lays out a file as a fixed-size Header followed by the UTF-8 bytes of the text, and reads it
 * back in the same order.
 */
public class Overlay {

  private static final Charset UTF_8 = Charset.forName("UTF-8");

  /**
   * Produces an array of bytes holding the header and a string
   */
  public static byte[] bytes(Header header, String data) {
    byte[] textBytes = data.getBytes(UTF_8);
    byte[] raw = new byte[Header.size() + textBytes.length];

    // The header is always written as exactly Header.size() bytes at the front, so the text starts
    // at offset 16.
    System.arraycopy(header.bytes(), 0, raw, 0, Header.size());
    System.arraycopy(textBytes, 0, raw, Header.size(), textBytes.length);

    return raw;
  }

  /**
   * A short read (end of stream before length bytes) is treated as a malformed file, not as an I/O
   * error.
   */
  private static byte[] read(InputStream in, int length) throws InvalidFormatException, IOException {
    byte[] raw = new byte[length];
    int numBytes = IOUtils.read(in, raw, 0, length);

    if (numBytes != length) {
      throw new InvalidFormatException();
    }
    return raw;
  }

  /**
   * Extracts the Header from a stream of bytes, advancing the InputStream by the appropriate number
   * of bytes.
   */
  public static Header extractHeader(InputStream in) throws InvalidFormatException, IOException {
    return Header.from(read(in, Header.size()));
  }

  /**
   * Extracts a String from a stream of bytes, advancing the InputStream by the appropriate number
   * of bytes.
   */
  public static String extractText(InputStream in, int length) throws InvalidFormatException, IOException {
    // The caller must pass the length recorded in the header; reading the header first is what
    // positions the stream here.
    byte[] raw = read(in, length);
    return new String(raw, UTF_8);
  }
}
