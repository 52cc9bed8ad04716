/*
 * Resolves a modifiable method invocation and a parameter string from the environment and returns
 * the invocation's isParameterSet answer for that string.
 */
package com.crashlytics.tools.android.onboard.dsl.classtransform;

import com.crashlytics.tools.android.onboard.OnboardException;
import com.crashlytics.tools.android.onboard.dsl.ModifiableMethodInvocation;
import com.crashlytics.tools.android.onboard.dsl.general.Environment;
import com.crashlytics.tools.android.onboard.dsl.general.Expression;

public class IsParameterSet implements Expression<Boolean> {

  private final Expression<ModifiableMethodInvocation> _invocation;
  private final Expression<String> _parameter;

  public IsParameterSet(final Expression<ModifiableMethodInvocation> invocation, final Expression<String> parameter) {
    _invocation = invocation;
    _parameter = parameter;
  }

  @Override
  public Boolean apply(Environment env) throws OnboardException {
    // The invocation result is dereferenced directly, so the invocation expression must yield a
    // non-null invocation; it is evaluated before the parameter.
    return _invocation.apply(env).isParameterSet(_parameter.apply(env));
  }

  @Override
  public String toString() {
    return "IsParameterSet from method " + _invocation + ", with name of " + _parameter;
  }
}
