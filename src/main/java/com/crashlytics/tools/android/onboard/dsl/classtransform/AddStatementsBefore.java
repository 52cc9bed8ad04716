/*
 * Pairs an expression that yields a modifiable method invocation with an expression that yields a
 * statement list; apply resolves both against one environment and calls insertBefore on the
 * invocation.
 */
package com.crashlytics.tools.android.onboard.dsl.classtransform;

import com.crashlytics.reloc.com.google.common.collect.ImmutableList;
import com.crashlytics.tools.android.onboard.OnboardException;
import com.crashlytics.tools.android.onboard.dsl.ModifiableMethodInvocation;
import com.crashlytics.tools.android.onboard.dsl.general.Environment;
import com.crashlytics.tools.android.onboard.dsl.general.Expression;
import com.crashlytics.tools.utils.StringUtils;

/**
 * An action that will insert the list of statements before the given method invocation.
 */
public class AddStatementsBefore implements Expression<Void> {
  private final Expression<ImmutableList<String>> _statements;
  private final Expression<ModifiableMethodInvocation> _invocation;

  public AddStatementsBefore(final Expression<ModifiableMethodInvocation> invocation, final Expression<ImmutableList<String>> statements) {
    _invocation = invocation;
    _statements = statements;
  }

  @Override
  public Void apply(Environment env) throws OnboardException {
    // The invocation is resolved before the statements, so if the invocation expression throws,
    // the statement list is never evaluated and nothing is inserted.
    _invocation.apply(env).insertBefore(_statements.apply(env));
    return null;
  }

  @Override
  public String toString() {
    // Only the statements appear in this text form; the target invocation is not printed.
    return "Add statements: \n\t" +
        StringUtils.tabAppender(1).apply(_statements.toString());
  }
}
