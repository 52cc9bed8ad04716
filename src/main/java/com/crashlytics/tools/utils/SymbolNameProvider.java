package com.crashlytics.tools.utils;

import com.crashlytics.reloc.com.google.common.base.Optional;

/**
 * Supplies a symbol name, if one is available.
 */
public interface SymbolNameProvider {
  /**
   * Absent when no symbol name is known.
   */
  Optional<String> getSymbolName();
}
