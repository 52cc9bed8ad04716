/*
 * Yields the ClassType of the environment's current class on each apply. It has no fields, and its
 * toString prints the call chain it performs, so script dumps show where the value comes from.
 */
package com.crashlytics.tools.android.onboard.dsl.classtransform;

import com.crashlytics.tools.android.onboard.ClassType;
import com.crashlytics.tools.android.onboard.OnboardException;
import com.crashlytics.tools.android.onboard.dsl.general.Environment;
import com.crashlytics.tools.android.onboard.dsl.general.Expression;

public class GetClassType implements Expression<ClassType> {
  @Override
  public ClassType apply(Environment input) throws OnboardException {
    return input.getCurrentClass().getClassType();
  }

  @Override
  public String toString() {
    return "getCurrentClass().getClassType()";
  }
}
