/*
 * Works like Create but carries two templates, and passes the earlier-named one before the new one
 * to the current class's createAfter. One evaluated string is the first parameter, and the created
 * modifiable invocation is returned.
 */
package com.crashlytics.tools.android.onboard.dsl.classtransform;

import com.crashlytics.tools.android.onboard.OnboardException;
import com.crashlytics.tools.android.onboard.dsl.ModifiableMethodInvocation;
import com.crashlytics.tools.android.onboard.dsl.NestedMethodInvocation;
import com.crashlytics.tools.android.onboard.dsl.general.Environment;
import com.crashlytics.tools.android.onboard.dsl.general.Expression;
import com.crashlytics.tools.utils.StringUtils;

import java.util.Arrays;

public class CreateAfter implements Expression<ModifiableMethodInvocation> {
  private final NestedMethodInvocation _invocation;
  private final NestedMethodInvocation _firstInvocation;
  private Expression<String> _firstParameter;

  /**
   * The constructor takes the first invocation before the new one, which is the same order
   * createAfter receives them.
   */
  public CreateAfter(final NestedMethodInvocation firstInvocation, final NestedMethodInvocation invocation, final Expression<String> firstParameter) {
    _firstInvocation = firstInvocation;
    _invocation = invocation;
    _firstParameter = firstParameter;
  }

  @Override
  public ModifiableMethodInvocation apply(Environment env) throws OnboardException {
    // The parameter is evaluated on each apply and wrapped as a one-element list.
    return env.getCurrentClass().createAfter(_firstInvocation, _invocation, Arrays.asList(_firstParameter.apply(env)));
  }

  @Override
  public String toString() {
    // Prints the first invocation and then the created one, separated by a comma and indented one
    // tab level.
    return "CreateAfter: \n\t"
        + StringUtils.tabAppender(1).apply(_firstInvocation.toString() + ", "
        + _invocation.toString());
  }
}
