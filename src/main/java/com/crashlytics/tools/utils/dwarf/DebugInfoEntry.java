package com.crashlytics.tools.utils.dwarf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * One parsed DIE. Attributes are keyed by the attribute's toString() form, so lookups must go
 * through the same string form.
 */
public class DebugInfoEntry {

  // Address of the CU that this DIE is in
  public final long cuAddress;
  // By what address is this DIE referenced
  public final long referenceAddr;
  // The abbreviation code used for the format of this DIE in the .debug_abbrev section
  public final int abbreviationCode;
  // The DW_Tag for this DIE
  public final DWTag tag;
  // The attribute values that conform to the abbreviated format
  public final Map<String, AttributeValue> attributeValues;
  // The children DIEs whose parent is *this* DIE
  public final List<DebugInfoEntry> children;


  public DebugInfoEntry(long cuAddress, long referenceAddr, int abbreviationCode, DWTag tag, Map<String, AttributeValue> attributeValues) {

    this.cuAddress = cuAddress;
    this.referenceAddr = referenceAddr;
    this.abbreviationCode = abbreviationCode;
    this.tag = tag;
    this.attributeValues = attributeValues;
    // Children start empty and are appended after construction, so a tree is built by mutating
    // this list.
    this.children = new LinkedList<>();

  }

  /**
   * Returns null when the entry lacks the attribute; callers check presence first or wrap in
   * Optional.
   */
  public AttributeValue getAttributeValue(DWAttribute attribute) {
    return attributeValues.get(attribute.toString());
  }


  public static class AttributeValue {

    public enum ValueType {
      STRING,
      NUMBER,
      BYTES
    }

    public static class Raw {
      public final Object value;
      public final ValueType type;

      public Raw(Object value, ValueType type) {
        this.value = value;
        this.type = type;
      }
    }

    public final String name;
    public final DWForm form;
    public final Object value;
    public final ValueType valueType;

    public AttributeValue(String name, DWForm form, Raw raw) {
      this.name = name;
      this.form = form;
      this.value = raw.value;
      this.valueType = raw.type;
    }


    /**
     * Fixed-size REFn/DATAn forms are stored as raw byte arrays; every other form is expected to
     * already hold a Long, otherwise the cast fails.
     */
    @SuppressWarnings("incomplete-switch")
    public long referenceBytesAsLong(ByteOrder byteOrder) {
      switch (form) {
        case REF1:
        case DATA1:
          return padLong((byte[]) value, 1, byteOrder);
        case REF2:
        case DATA2:
          return padLong((byte[]) value, 2, byteOrder);
        case REF4:
        case DATA4:
          return padLong((byte[]) value, 4, byteOrder);
        case REF8:
        case DATA8:
          return padLong((byte[]) value, 8, byteOrder);
      }

      // Reached for non-fixed forms such as addresses or variable-length data; a String or byte[]
      // value here throws ClassCastException.
      return (Long) value;
    }

    /**
     * Widens a 1-8 byte value to a long, zero-extended. Example: big-endian {0x12,0x34} copies to
     * offset 6, giving 0x1234; little-endian copies to offset 0 and reads the same 0x1234 from
     * {0x34,0x12}.
     */
    private static long padLong(byte[] data, int length, ByteOrder byteOrder) {
      byte[] padded = new byte[Long.SIZE / Byte.SIZE];
      int offset = byteOrder == ByteOrder.BIG_ENDIAN ? (Long.SIZE / Byte.SIZE) - length : 0;

      // Throws if data is shorter than length.
      System.arraycopy(data, 0, padded, offset, length);

      return ByteBuffer.wrap(padded)
          .order(byteOrder)
          .getLong();
    }
  }
}
