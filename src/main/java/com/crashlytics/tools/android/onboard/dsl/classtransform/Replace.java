/*
 * Asks the current class to replace the invocation matching one template with another, supplying
 * one evaluated string as the first parameter. It yields the Optional that the class returns, so
 * it can feed expressions that take an optional invocation, such as GetParameterAt or elvis.
 */
package com.crashlytics.tools.android.onboard.dsl.classtransform;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.tools.android.onboard.OnboardException;
import com.crashlytics.tools.android.onboard.dsl.ModifiableMethodInvocation;
import com.crashlytics.tools.android.onboard.dsl.NestedMethodInvocation;
import com.crashlytics.tools.android.onboard.dsl.general.Environment;
import com.crashlytics.tools.android.onboard.dsl.general.Expression;
import com.crashlytics.tools.utils.StringUtils;

import java.util.Arrays;

public class Replace implements Expression<Optional<ModifiableMethodInvocation>> {
  private final NestedMethodInvocation _invocation;
  private final NestedMethodInvocation _replacedMethod;
  /**
   * Not final, although the code only assigns it in the constructor.
   */
  private Expression<String> _firstParameter;

  public Replace(final NestedMethodInvocation invocation,
      final NestedMethodInvocation replacedMethod,
      final Expression<String> firstParameter) {
    _invocation = invocation;
    _firstParameter = firstParameter;
    _replacedMethod = replacedMethod;
  }

  @Override
  public Optional<ModifiableMethodInvocation> apply(Environment env) throws OnboardException {
    // The first parameter is evaluated once per apply and wrapped by Arrays.asList as a
    // one-element list before the call.
    return env.getCurrentClass().replace(_invocation, _replacedMethod, Arrays.asList(_firstParameter.apply(env)));
  }

  @Override
  public String toString() {
    // The text names the matched template, then "with", then the replacement template, indented
    // one tab level.
    return "Replace: \n\t"
        + StringUtils.tabAppender(1).apply(_invocation.toString() + " with " + _replacedMethod);
  }
}
