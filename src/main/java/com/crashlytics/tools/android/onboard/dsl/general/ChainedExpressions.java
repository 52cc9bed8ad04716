/*
 * Runs a list of expressions in order for their effects on the shared Environment and discards
 * their results, then evaluates one final expression and returns its value.
 */
package com.crashlytics.tools.android.onboard.dsl.general;

import com.crashlytics.reloc.com.google.common.collect.ImmutableList;
import com.crashlytics.tools.android.onboard.OnboardException;
import com.crashlytics.tools.utils.StringUtils;

public class ChainedExpressions<T> implements Expression<T> {
  private ImmutableList<Expression<?>> _transforms;
  private Expression<T> _returnTransform;

  public ChainedExpressions(
      ImmutableList<Expression<?>> transforms, Expression<T> returnTransform) {
    _transforms = transforms;
    _returnTransform = returnTransform;
  }

  @Override
  public T apply(Environment env) throws OnboardException {
    // Order matters, because each transform sees the document changes made by the ones before it.
    // An empty list goes straight to the return expression.
    for (Expression<?> transform : _transforms) {
      transform.apply(env);
    }
    // This runs last, so its result reflects every change the transforms made.
    return _returnTransform.apply(env);
  }

  @Override
  public String toString() {
    return "Chain: \n\t"
        + StringUtils.tabAppender(1)
            .apply(_transforms.toString() + "\n return: \n" + _returnTransform);
  }
}
