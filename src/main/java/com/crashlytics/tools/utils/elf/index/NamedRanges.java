// SKELETON: placeholder until the real class is written
package com.crashlytics.tools.utils.elf.index;

import java.util.List;

public class NamedRanges {
  public NamedRanges(List<NamedRange> ranges) { }
}
