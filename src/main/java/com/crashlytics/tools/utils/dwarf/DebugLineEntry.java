package com.crashlytics.tools.utils.dwarf;

/**
 * One row of a .debug_line program: the address where a source line starts. A row with
 * endSequence set marks the first address after a sequence and names no line.
 */
public class DebugLineEntry {

    public final long address;
    /**
     * Null when the file register is 0 or past the end of the line table's file list.
     */
    public final String file;
    public final long line;
    public final boolean endSequence;

    public DebugLineEntry(long address, String file, long line, boolean endSequence) {
        this.address = address;
        this.file = file;
        this.line = line;
        this.endSequence = endSequence;
    }
}
