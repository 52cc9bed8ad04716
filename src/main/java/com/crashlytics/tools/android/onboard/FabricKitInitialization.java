/*
 * Holds an immutable pairing of a kit class with an optional argument string, where missing
 * arguments are an absent Optional rather than null.
 */
package com.crashlytics.tools.android.onboard;

import com.crashlytics.reloc.com.google.common.base.Optional;

public class FabricKitInitialization {

  private final KitClass _kitClass;
  private final Optional<String> _args;

  public FabricKitInitialization(KitClass kitClass, Optional<String> args) {
    _kitClass = kitClass;
    _args = args;
  }

  public KitClass getKitClass() {
    return _kitClass;
  }

  public Optional<String> getArgs() {
    return _args;
  }

}
