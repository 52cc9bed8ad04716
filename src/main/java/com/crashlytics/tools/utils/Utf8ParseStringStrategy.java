package com.crashlytics.tools.utils;

import java.io.UnsupportedEncodingException;

public class Utf8ParseStringStrategy implements ParseStringStrategy {

  /**
   * Removes trailing zero bytes before decoding as UTF-8. An all-zero or empty buffer gives "".
   */
  public String parseStringFrom(byte[] buf) throws UnsupportedEncodingException {
    //if the byte field ends with null bytes, just look at the bytes before that
    int nullTerminatorLength = 0;
    for (int index = buf.length - 1; nullTerminatorLength < buf.length && buf[index] == 0; nullTerminatorLength++, index--) {}

    if (nullTerminatorLength > 0) {
      byte[] trimmed = new byte[buf.length - nullTerminatorLength];
      System.arraycopy(buf, 0, trimmed, 0, buf.length - nullTerminatorLength);
      buf = trimmed;
    }

    return new String(buf, "UTF-8");
  }
}
