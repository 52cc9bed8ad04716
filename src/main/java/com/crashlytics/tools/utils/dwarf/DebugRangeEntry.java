package com.crashlytics.tools.utils.dwarf;

/**
 * One entry of a .debug_ranges list; the entry's offsets are relative to the base address in
 * force, which the addresses here already include.
 */
public class DebugRangeEntry {

    public final long beginAddress;
    public final long endAddress;

    /**
     * Example: base 0x1000 with offsets 0x10 and 0x40 gives 0x1010 to 0x1040.
     */
    public DebugRangeEntry(long baseAddress, long beginOffset, long endOffset) {
        beginAddress = baseAddress + beginOffset;
        endAddress = baseAddress + endOffset;
    }
}
