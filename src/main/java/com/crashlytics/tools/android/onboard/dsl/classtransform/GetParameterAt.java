/*
 * Reads one parameter of a method invocation that may be absent. The invocation expression is
 * evaluated first, and the ordinal expression is evaluated and passed to getParameter only when
 * that invocation is present.
 */
package com.crashlytics.tools.android.onboard.dsl.classtransform;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.tools.android.onboard.OnboardException;
import com.crashlytics.tools.android.onboard.dsl.ModifiableMethodInvocation;
import com.crashlytics.tools.android.onboard.dsl.general.Environment;
import com.crashlytics.tools.android.onboard.dsl.general.Expression;

public class GetParameterAt implements Expression<Optional<String>> {

  private final Expression<Optional<ModifiableMethodInvocation>> _invocation;
  private final Expression<Integer> _parameterOrdinal;

  public GetParameterAt(final Expression<Optional<ModifiableMethodInvocation>> invocation,
      final Expression<Integer> parameterOrdinal) {
    _invocation = invocation;
    _parameterOrdinal = parameterOrdinal;
  }

  @Override
  public Optional<String> apply(Environment env) throws OnboardException {
    final Optional<ModifiableMethodInvocation> invocation = _invocation.apply(env);
    // When the invocation is absent, the ordinal expression is never evaluated and absent is
    // returned, so a missing method yields absent rather than an exception.
    if (invocation.isPresent()) {
      // The Optional from getParameter is returned as it is; for example, ordinal 0 with a present
      // invocation returns whatever that invocation reports for its first position.
      return invocation.get().getParameter(_parameterOrdinal.apply(env));
    }
    return Optional.absent();
  }

  @Override
  public String toString() {
    return "Get Parameter from " + _invocation + " at " + _parameterOrdinal;
  }
}
