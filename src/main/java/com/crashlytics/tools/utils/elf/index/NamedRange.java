package com.crashlytics.tools.utils.elf.index;

import com.crashlytics.tools.utils.dwarf.DebugInfoEntry;

/**
 * The address range [start, end) of code that the entry names; ranges order by start address.
 */
public class NamedRange implements Comparable<NamedRange> {

    public final DebugInfoEntry entry;
    public final String name;
    public final Long start;
    public final Long end;

    public NamedRange(DebugInfoEntry entry, String name, Long start, Long end) {
        this.entry = entry;
        this.name = name;
        this.start = start;
        this.end = end;
    }

    /**
     * Both bounds may be equal, so a range contains itself. Start and end are unboxed, so neither
     * may be null.
     */
    public boolean contains(NamedRange other) {
        return start <= other.start && other.end <= end;
    }

    /**
     * This orders by start only, so two ranges with the same start compare as equal whatever their
     * ends.
     */
    @Override
    public int compareTo(NamedRange other) {
        return start.compareTo(other.start);
    }
}
