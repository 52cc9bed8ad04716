package com.crashlytics.tools.utils;

import java.io.UnsupportedEncodingException;

/**
 * Attempt to parse the string as though it is UTF-16LE.
 * If the string ends with null characters, trim them off.
 */
public class Utf16ParseStringStrategy implements ParseStringStrategy {

  /**
   * Returns null for an odd-length buffer. Trailing zero code units are removed before decoding,
   * so an all-zero buffer gives "".
   */
  public String parseStringFrom(byte[] buf) throws UnsupportedEncodingException {
    // String must be an even number of bytes
    if ((buf.length % 2) != 0) {
      return null;
    }

    int nullTerminatorLength = 0;
    //look for the null terminator (if the string is too long, we just take the bytes before the null)
    //look for the next byte (littleByteIndex), and the 2nd byte (bigByteIndex)
    for (int littleByteIndex = buf.length - 2, bigByteIndex = buf.length - 1; nullTerminatorLength < buf.length && buf[littleByteIndex] == 0 && buf[bigByteIndex] == 0;
         nullTerminatorLength +=2, littleByteIndex -= 2, bigByteIndex -= 2) {}


    // Drops only whole trailing 2-byte zero units. A zero byte in the middle is kept.
    if (nullTerminatorLength > 0) {
      byte[] trimmed = new byte[buf.length - nullTerminatorLength];
      System.arraycopy(buf, 0, trimmed, 0, buf.length - nullTerminatorLength);
      buf = trimmed;
    }

    return new String(buf, "UTF-16LE");
  }
}
