package com.crashlytics.tools.android.onboard.dsl.general;

import com.crashlytics.tools.android.onboard.dsl.ModifiableClass;
import com.crashlytics.tools.android.onboard.dsl.ModifiableXml;

/** A cheap stand in for clojure's {@code binding} and {@code with-bindings} macros. */
public interface Environment {
  /**
   * Each environment exposes one kind of document; asking for the other kind throws.
   */
  ModifiableClass getCurrentClass();
  ModifiableXml getCurrentXml();
}
