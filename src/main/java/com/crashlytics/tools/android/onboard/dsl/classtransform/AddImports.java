/*
 * Resolves an import list from the environment and passes the resulting strings to the current
 * class's addImports; it holds only that list expression and returns null.
 */
package com.crashlytics.tools.android.onboard.dsl.classtransform;

import com.crashlytics.reloc.com.google.common.collect.ImmutableList;
import com.crashlytics.tools.android.onboard.OnboardException;
import com.crashlytics.tools.android.onboard.dsl.general.Environment;
import com.crashlytics.tools.android.onboard.dsl.general.Expression;
import com.crashlytics.tools.utils.StringUtils;

/**
 * An action that will add the list of imports to the current class.
 */
public class AddImports implements Expression<Void> {
  private final Expression<ImmutableList<String>> _imports;

  public AddImports(final Expression<ImmutableList<String>> imports) {
    _imports = imports;
  }

  @Override
  public Void apply(Environment env) throws OnboardException {
    // The list is evaluated at apply time, and any OnboardException it raises stops the call
    // before addImports runs.
    env.getCurrentClass().addImports(_imports.apply(env));
    return null;
  }

  @Override
  public String toString() {
    return "Add imports: \n\t" + StringUtils.tabAppender(1).apply(_imports.toString());
  }
}
