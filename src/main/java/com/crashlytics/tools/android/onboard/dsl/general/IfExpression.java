/*
 * Chooses which of two expressions to evaluate from a Boolean condition, with all three evaluated
 * against the same Environment.
 */
package com.crashlytics.tools.android.onboard.dsl.general;

import com.crashlytics.tools.android.onboard.OnboardException;
import com.crashlytics.tools.utils.StringUtils;

 /**
  * Represents a conditional expression with three sub expressions, the conditional expression, the
  * then expression, and the else expression.
  */
public class IfExpression<T> implements Expression<T> {
  private final Expression<Boolean> _conditionalExpression;
  private final Expression<? extends T> _thenExpression;
  private final Expression<? extends T> _elseExpression;

  public IfExpression(
      Expression<Boolean> conditionalExpression,
      Expression<? extends T> thenExpression,
      Expression<? extends T> elseExpression) {
    _conditionalExpression = conditionalExpression;
    _thenExpression = thenExpression;
    _elseExpression = elseExpression;
  }

  @Override
  public T apply(Environment env) throws OnboardException {
    // The condition is evaluated once and only the chosen branch runs, so the other branch's side
    // effects never happen. A null condition result throws NullPointerException.
    if (_conditionalExpression.apply(env).booleanValue()) {
      return _thenExpression.apply(env);
    } else {
      return _elseExpression.apply(env);
    }
  }

  @Override
  public String toString() {
    // Each branch body goes through StringUtils.tabAppender(2) before it is placed between the
    // "then {" and "} else {" markers.
    return "if "
        + _conditionalExpression
        + " then {\n"
        + StringUtils.tabAppender(2).apply(_thenExpression.toString())
        + "\n\t} else {\n"
        + StringUtils.tabAppender(2).apply(_elseExpression.toString())
        + "\n\t}";
  }
}
