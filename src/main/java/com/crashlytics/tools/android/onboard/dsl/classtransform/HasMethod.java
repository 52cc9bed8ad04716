/*
 * Reports whether the current class has an invocation matching the template by calling get and
 * testing presence. It repeats the Get lookup but discards the invocation, and its Boolean result
 * suits conditions such as doIf or not.
 */
package com.crashlytics.tools.android.onboard.dsl.classtransform;

import com.crashlytics.tools.android.onboard.OnboardException;
import com.crashlytics.tools.android.onboard.dsl.NestedMethodInvocation;
import com.crashlytics.tools.android.onboard.dsl.general.Environment;
import com.crashlytics.tools.android.onboard.dsl.general.Expression;

public class HasMethod implements Expression<Boolean> {
  private final NestedMethodInvocation _invocation;

  public HasMethod(final NestedMethodInvocation invocation) {
    _invocation = invocation;
  }

  @Override
  public Boolean apply(Environment env) throws OnboardException {
    return env.getCurrentClass().get(_invocation).isPresent();
  }

  @Override
  public String toString() {
    return "HasMethod: \n\t" + _invocation;
  }
}
