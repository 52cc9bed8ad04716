package com.crashlytics.tools.android.onboard;

import com.crashlytics.reloc.com.google.common.base.Optional;

/**
 * A third-party kit's start call: the method of its kit class and the arguments, when it takes
 * any.
 */
public class KitInitialization {

  private final KitClass _kitClass;
  private final String _method;
  private final Optional<String> _args;

  /**
   * The args hold the whole argument text as one string, and are absent for a call without
   * arguments.
   */
  public KitInitialization(KitClass kitClass, String method, Optional<String> args) {
    _kitClass = kitClass;
    _method = method;
    _args = args;
  }

  public KitClass getKitClass() {
    return _kitClass;
  }

  public String getMethod() {
    return _method;
  }

  public Optional<String> getArgs() {
    return _args;
  }
}
