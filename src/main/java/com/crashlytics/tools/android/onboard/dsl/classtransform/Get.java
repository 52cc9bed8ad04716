/*
 * Holds a NestedMethodInvocation template and, on each apply, asks the environment's current class
 * for a matching invocation, returning that Optional unchanged. ExpressionBuilder.getParameterAt
 * feeds this Optional into GetParameterAt, which reads a parameter only when the invocation is
 * present.
 */
package com.crashlytics.tools.android.onboard.dsl.classtransform;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.tools.android.onboard.OnboardException;
import com.crashlytics.tools.android.onboard.dsl.ModifiableMethodInvocation;
import com.crashlytics.tools.android.onboard.dsl.NestedMethodInvocation;
import com.crashlytics.tools.android.onboard.dsl.general.Environment;
import com.crashlytics.tools.android.onboard.dsl.general.Expression;

/**
 * Looks up a method invocation in the current class.
 */
public class Get implements Expression<Optional<ModifiableMethodInvocation>> {
  private final NestedMethodInvocation _invocation;

  public Get(final NestedMethodInvocation invocation) {
    _invocation = invocation;
  }

  @Override
  public Optional<ModifiableMethodInvocation> apply(Environment env) throws OnboardException {
    // The lookup is repeated on every apply, so the result reflects whichever class is current at
    // that moment.
    return env.getCurrentClass().get(_invocation);
  }

  @Override
  public String toString() {
    return "Get: \n\t" + _invocation;
  }
}
