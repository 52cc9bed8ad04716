/*
 * Models the fixed 16-byte prefix: a version int, a text-length int and 8 zero padding bytes. from
 * parses the first eight bytes of an array back into a Header, the get overloads build one with
 * the current version, and bytes serializes the fields in that same order.
 */
package com.crashlytics.api.storage.detail;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Version 1 header:
 * 4 bytes: version number
 * 4 bytes: length of the text
 * 8 bytes: Unused
 */
public class Header {

  private static final Charset UTF_8 = Charset.forName("UTF-8");
  private static final int CURRENT = 1;

  public final int version;
  public final int length;
  public final byte[] padding;

  private Header(int version, int length) {
    this.version = version;
    this.length = length;
    padding = new byte[8];
  }

  public static Header from(byte[] bytes) {
    // ByteBuffer defaults to big-endian, matching putInt in bytes(), and the padding is never read
    // back.
    final ByteBuffer versionBuffer = ByteBuffer.wrap(bytes, 0, 4);
    int version = versionBuffer.getInt();

    final ByteBuffer lengthBuffer = ByteBuffer.wrap(bytes, 4, 4);
    int length = lengthBuffer.getInt();

    return new Header(
        version,
        length
    );
  }

  public static Header get(int length) {
    return new Header(
        CURRENT,
        length
    );
  }

  /**
   * Counts UTF-8 bytes rather than chars, so "é" gives a length of 2.
   */
  public static Header get(String data) {
    return new Header(
        CURRENT,
        data.getBytes(UTF_8).length
    );
  }

  private static int intSize() {
    return Integer.SIZE / Byte.SIZE;
  }

  /**
   * 4 + 4 + 8 = 16 bytes.
   */
  public static int size() {
    // there are 8 bytes currently unused
    return 2 * intSize() + 8;
  }

  public byte[] bytes() {
    return ByteBuffer
        .allocate(size())
        .putInt(version)
        .putInt(length)
        .put(padding)
        .array();
  }
}
