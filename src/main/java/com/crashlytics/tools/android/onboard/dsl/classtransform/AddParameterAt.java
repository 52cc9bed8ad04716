/*
 * Resolves a modifiable method invocation and a parameter string from the environment, then asks
 * the invocation to add that parameter and passes on the Boolean it reports.
 */
package com.crashlytics.tools.android.onboard.dsl.classtransform;

import com.crashlytics.tools.android.onboard.OnboardException;
import com.crashlytics.tools.android.onboard.dsl.ModifiableMethodInvocation;
import com.crashlytics.tools.android.onboard.dsl.general.Environment;
import com.crashlytics.tools.android.onboard.dsl.general.Expression;

public class AddParameterAt  implements Expression<Boolean> {

  private final Expression<ModifiableMethodInvocation> _invocation;
  private final Expression<String> _parameter;

  public AddParameterAt(final Expression<ModifiableMethodInvocation> invocation, final Expression<String> parameter) {
    _invocation = invocation;
    _parameter = parameter;
  }

  @Override
  public Boolean apply(Environment env) throws OnboardException {
    // Java evaluates the receiver before the argument, so the invocation expression runs first,
    // and a failure there means the parameter expression never runs.
    return _invocation.apply(env).addParameter(_parameter.apply(env));
  }

  @Override
  public String toString() {
    return "Add parameter: \n\t" + _parameter + " to " + _invocation;
  }
}
