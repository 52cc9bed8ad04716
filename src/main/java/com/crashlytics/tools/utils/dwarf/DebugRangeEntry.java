// SKELETON: placeholder until the real class is written
package com.crashlytics.tools.utils.dwarf;
public class DebugRangeEntry {
  public final long beginAddress; public final long endAddress;
  public DebugRangeEntry(long base, long begin, long end) { beginAddress = base + begin; endAddress = base + end; }
}
