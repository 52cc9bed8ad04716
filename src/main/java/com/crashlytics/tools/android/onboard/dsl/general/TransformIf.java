package com.crashlytics.tools.android.onboard.dsl.general;

import com.crashlytics.tools.android.onboard.OnboardException;
import com.crashlytics.tools.utils.StringUtils;

/**
 * Represents an "if" expression without an else clause. The consequent is evaluated only when the
 * condition holds, and the expression itself always yields null.
 */
public class TransformIf<T> implements Expression<Void> {
  private final Expression<Boolean> _condition;
  private final Expression<?> _consequentTransformer;

  public TransformIf(
      Expression<Boolean> condition, Expression<T> consequentTransformer) {
    _condition = condition;
    _consequentTransformer = consequentTransformer;
  }

  @Override
  public Void apply(Environment env) throws OnboardException {
    // The consequent's result is discarded; only its side effects matter.
    if (_condition.apply(env)) {
      _consequentTransformer.apply(env);
    }
    return null;
  }

  @Override
  public String toString() {
    return "if "
        + _condition
        + " then {\n"
        + StringUtils.tabAppender(2).apply(_consequentTransformer.toString())
        + "\n\t}";
  }
}
