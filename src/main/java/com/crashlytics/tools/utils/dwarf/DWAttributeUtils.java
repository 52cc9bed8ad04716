package com.crashlytics.tools.utils.dwarf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DWAttributeUtils {

  private DWAttributeUtils() {}

  // Converts the byte[]-format of the reference values for DW_FORM_data and DW_FORM_ref types
  // into an already bit-padded long
  public static long referenceBytesAsLong(DebugInfoEntry.AttributeValue reference, ByteOrder byteOrder) {
    switch (reference.form) {
      case DATA1:
      case REF1:
        return padLong((byte[]) reference.value, 1, byteOrder);
      case DATA2:
      case REF2:
        return padLong((byte[]) reference.value, 2, byteOrder);
      case DATA4:
      case REF4:
        return padLong((byte[]) reference.value, 4, byteOrder);
      case DATA8:
      case REF8:
        return padLong((byte[]) reference.value, 8, byteOrder);
      default:
        // Every other form must already hold a boxed Long; any other value type fails this cast.
        return (long) reference.value;
    }
  }

  // Pads a byte[] with zeroes and wraps as a long
  private static long padLong(byte[] data, int dataLen, ByteOrder byteOrder) {
    byte[] padded = new byte[8];
    // account for byte order here. if big endian, the left-most (byte0) bytes
    // are the most significant (with left-to-right decreasing significance)
    // all right-most bytes are the least significant
    // if little endian, the right-most (byteN) bytes are the most significant
    // (with right-to-left decreasing significance)
    // all left-most bytes are the least significant
    // conveniently, this is serviced by copying the data from the beginning of
    // the destination in little endian mode, and from the end in big endian
    // mode
    int dest = 0;
    if (byteOrder == ByteOrder.BIG_ENDIAN) {
      dest = 8 - dataLen;
    }
    // Copies exactly dataLen bytes; a shorter array throws, and any bytes past dataLen are
    // ignored.
    System.arraycopy(data, 0, padded, dest, dataLen);
    // Unused high bytes stay zero, so the value is zero-extended: a single byte 0xFF yields 255,
    // never -1.
    return ByteBuffer.wrap(padded).order(byteOrder).getLong();
  }
}
