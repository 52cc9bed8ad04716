/*
 * A SymbolNameProvider that returns the fixed name it was built with, wrapped in an Optional.
 */
package com.crashlytics.tools.utils;

import com.crashlytics.reloc.com.google.common.base.Optional;

public class SimpleSymbolNameProvider implements SymbolNameProvider {
  private final String symbolName;

  public static SimpleSymbolNameProvider of(String symbolName) {
    return new SimpleSymbolNameProvider(symbolName);
  }

  public SimpleSymbolNameProvider(String symbolName) {
    this.symbolName = symbolName;
  }

  @Override
  public Optional<String> getSymbolName() {
    // Optional.of rejects null, so a provider built with a null name throws here instead of
    // returning an absent value.
    return Optional.of(symbolName);
  }
}
