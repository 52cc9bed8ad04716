/*
 * Asks the current class to delete the invocation matching a NestedMethodInvocation template and
 * returns the Boolean that deleteMethodInvocation reports.
 */
package com.crashlytics.tools.android.onboard.dsl.classtransform;

import com.crashlytics.tools.android.onboard.OnboardException;
import com.crashlytics.tools.android.onboard.dsl.NestedMethodInvocation;
import com.crashlytics.tools.android.onboard.dsl.general.Environment;
import com.crashlytics.tools.android.onboard.dsl.general.Expression;

public class DeleteMethod implements Expression<Boolean> {
  private NestedMethodInvocation _invocation;

  public DeleteMethod(final NestedMethodInvocation invocation) {
    _invocation = invocation;
  }

  @Override
  public Boolean apply(Environment env) throws OnboardException {
    return env.getCurrentClass().deleteMethodInvocation(_invocation);
  }

  @Override
  public String toString() {
    // Only the template's method name is printed, not the rest of the template.
    return "Delete method: \n\t" + _invocation.methodName;
  }
}
