// SKELETON: placeholder until the real class is written
package com.crashlytics.tools.utils.elf.index;

import com.crashlytics.tools.utils.dwarf.DebugInfoEntry;

public class NamedRange implements Comparable<NamedRange> {
  public final DebugInfoEntry entry; public final String name; public final Long start; public final Long end;
  public NamedRange(DebugInfoEntry entry, String name, Long start, Long end) { this.entry = entry; this.name = name; this.start = start; this.end = end; }
  public boolean contains(NamedRange other) { throw new UnsupportedOperationException(); }
  public int compareTo(NamedRange o) { throw new UnsupportedOperationException(); }
}
