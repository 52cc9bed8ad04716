/*
 * Holds compilation units in a fixed array, copied once from the list at construction and returned
 * as that same array on every call.
 */
package com.crashlytics.tools.utils.elf.index;

import com.crashlytics.tools.utils.dwarf.CompilationUnit;

import java.util.List;

public class CompilationUnits {

  private final CompilationUnit[] _compilationUnits;

  public CompilationUnits(List<CompilationUnit> compilationUnits) {
    _compilationUnits = compilationUnits.toArray(new CompilationUnit[compilationUnits.size()]);
  }

  public CompilationUnit[] getCompilationUnits() {
    return _compilationUnits;
  }
}
