/*
 * Evaluates a list of statement strings against the environment and adds them as fields to the
 * environment's current class; apply returns null as its Void result.
 */
package com.crashlytics.tools.android.onboard.dsl.classtransform;

import com.crashlytics.reloc.com.google.common.collect.ImmutableList;
import com.crashlytics.tools.android.onboard.OnboardException;
import com.crashlytics.tools.android.onboard.dsl.general.Environment;
import com.crashlytics.tools.android.onboard.dsl.general.Expression;
import com.crashlytics.tools.utils.StringUtils;

public class AddFields implements Expression<Void> {

  private final Expression<ImmutableList<String>> _statements;

  public AddFields(final Expression<ImmutableList<String>> statements) {
    _statements = statements;
  }

  @Override
  public Void apply(Environment env) throws OnboardException {
    // The statements are computed on every apply rather than at construction, so the same instance
    // takes its text from whatever environment it is applied to.
    env.getCurrentClass().addFields(_statements.apply(env));
    return null;
  }

  @Override
  public String toString() {
    return "Add fields: \n\t" + StringUtils.tabAppender(1).apply(_statements.toString());
  }
}
