package com.crashlytics.tools.utils.dwarf;

import java.util.List;

/**
 * Parsed header fields of one DWARF compilation unit plus its entries; entry 0 of debugInfoEntries
 * is treated as the unit's own root entry by the range index.
 */
public class CompilationUnit {

  // Starting address of this CU
  public final long address;
  // Length of the entire CU in the debug info section
  public final long length;
  // Version of the CU
  public final int version;
  // Offset of the abbreviations for this CU
  public final long abbrevOffset;
  // Size, in bytes, of the pointer
  public final int pointerSize;
  // The debug info entries for this compilation unit
  public final List<DebugInfoEntry> debugInfoEntries;


  public CompilationUnit(long address, long length, int version, long abbrevOffset, int pointerSize, List<DebugInfoEntry> debugInfoEntries) {

    this.address = address;
    this.length = length;
    this.version = version;
    this.abbrevOffset = abbrevOffset;
    this.pointerSize = pointerSize;
    this.debugInfoEntries = debugInfoEntries;

  }


  @Override
  public String toString() {
    // The address and the entry list are left out; length and abbrev offset print in hex without a
    // prefix.
    return "Length: " + Long.toHexString(this.length) + "\n"
         + "Version: " + this.version + "\n"
         + "Abbrev Offset: " + Long.toHexString(this.abbrevOffset) + "\n"
         + "Size: " + this.pointerSize;
  }
}
