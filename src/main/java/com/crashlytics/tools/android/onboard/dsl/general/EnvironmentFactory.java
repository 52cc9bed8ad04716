/*
 * Builds Environment objects that each expose exactly one document, either a class or an XML
 * document.
 */
package com.crashlytics.tools.android.onboard.dsl.general;

import com.crashlytics.tools.android.onboard.dsl.ModifiableClass;
import com.crashlytics.tools.android.onboard.dsl.ModifiableXml;

public class EnvironmentFactory {
  /**
   * The returned Environment captures the given class. Asking it for XML throws
   * UnsupportedOperationException, so XML expressions such as Get or Create fail under it.
   */
  public static Environment createEnvironment(final ModifiableClass modifiableClass) {
    return new Environment() {
      @Override
      public ModifiableClass getCurrentClass() {
        return modifiableClass;
      }

      @Override
      public ModifiableXml getCurrentXml() {
        throw new UnsupportedOperationException(
            "Onboarders currently cannot mutate more than one type document.");
      }
    };
  }

  /**
   * This mirrors the class overload: getCurrentXml returns the captured document, and
   * getCurrentClass throws UnsupportedOperationException.
   */
  public static Environment createEnvironment(final ModifiableXml modifiableXml) {
    return new Environment() {
      @Override
      public ModifiableClass getCurrentClass() {
        throw new UnsupportedOperationException(
            "Onboarders currently cannot mutate more than one type of document.");
      }

      @Override
      public ModifiableXml getCurrentXml() {
        return modifiableXml;
      }
    };
  }
}
