/*
 * Asks the environment's current class to create a method invocation from a fixed
 * NestedMethodInvocation template, with one evaluated string as its first parameter. It returns
 * the resulting modifiable invocation, which expressions such as AddParameterAt or
 * AddStatementsBefore can take.
 */
package com.crashlytics.tools.android.onboard.dsl.classtransform;

import com.crashlytics.tools.android.onboard.OnboardException;
import com.crashlytics.tools.android.onboard.dsl.ModifiableMethodInvocation;
import com.crashlytics.tools.android.onboard.dsl.NestedMethodInvocation;
import com.crashlytics.tools.android.onboard.dsl.general.Environment;
import com.crashlytics.tools.android.onboard.dsl.general.Expression;
import com.crashlytics.tools.utils.StringUtils;

import java.util.Arrays;

public class Create implements Expression<ModifiableMethodInvocation> {
  private final NestedMethodInvocation _invocation;
  private Expression<String> _firstParameter;

  public Create(final NestedMethodInvocation invocation, final Expression<String> firstParameter) {
    _invocation = invocation;
    _firstParameter = firstParameter;
  }

  @Override
  public ModifiableMethodInvocation apply(Environment env) throws OnboardException {
    // Arrays.asList turns the single evaluated parameter into a one-element fixed-size list, so
    // create receives exactly one parameter from this call, even when that value is null.
    return env.getCurrentClass().create(_invocation, Arrays.asList(_firstParameter.apply(env)));
  }

  @Override
  public String toString() {
    return "Create: \n\t"
        + StringUtils.tabAppender(1).apply(_invocation.toString());
  }
}
