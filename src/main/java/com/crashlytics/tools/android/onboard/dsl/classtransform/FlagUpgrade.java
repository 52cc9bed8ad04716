/*
 * Marks the environment's current class as being upgraded by calling its flagUpgrade, and returns
 * null; it holds no state, so one instance works with any environment.
 */
package com.crashlytics.tools.android.onboard.dsl.classtransform;

import com.crashlytics.tools.android.onboard.OnboardException;
import com.crashlytics.tools.android.onboard.dsl.general.Environment;
import com.crashlytics.tools.android.onboard.dsl.general.Expression;

public class FlagUpgrade implements Expression<Void> {

  @Override
  public Void apply(Environment env) throws OnboardException {
    env.getCurrentClass().flagUpgrade();
    return null;
  }

  @Override
  public String toString() {
    return "The class is being upgraded.";
  }
}
