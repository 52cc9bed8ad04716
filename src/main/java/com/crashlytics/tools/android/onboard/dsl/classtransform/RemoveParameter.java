/*
 * Resolves a modifiable method invocation and a parameter string, then asks the invocation to
 * remove that parameter and passes on its Boolean result; it is the removing counterpart of
 * AddParameterAt.
 */
package com.crashlytics.tools.android.onboard.dsl.classtransform;

import com.crashlytics.tools.android.onboard.OnboardException;
import com.crashlytics.tools.android.onboard.dsl.ModifiableMethodInvocation;
import com.crashlytics.tools.android.onboard.dsl.general.Environment;
import com.crashlytics.tools.android.onboard.dsl.general.Expression;

public class RemoveParameter  implements Expression<Boolean> {

  private final Expression<ModifiableMethodInvocation> _invocation;
  private final Expression<String> _parameter;

  public RemoveParameter(final Expression<ModifiableMethodInvocation> invocation, final Expression<String> parameter) {
    _invocation = invocation;
    _parameter = parameter;
  }

  @Override
  public Boolean apply(Environment env) throws OnboardException {
    // The invocation is evaluated before the parameter, so a failure in the invocation expression
    // means the parameter expression never runs.
    return _invocation.apply(env).removeParameter(_parameter.apply(env));
  }

  @Override
  public String toString() {
    return "Remove parameter: \n\t" + _parameter + " from " + _invocation;
  }
}
