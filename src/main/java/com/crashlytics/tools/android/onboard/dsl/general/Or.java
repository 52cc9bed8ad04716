/*
 * Evaluates two Boolean expressions in order and yields true when either one does.
 */
package com.crashlytics.tools.android.onboard.dsl.general;

import com.crashlytics.tools.android.onboard.OnboardException;

/** Represents the fundamental Boolean operation OR. */
public class Or implements Expression<Boolean> {
  private Expression<Boolean> _primaryValue;
  private Expression<Boolean> _secondaryValue;

  public Or(Expression<Boolean> primaryValue, Expression<Boolean> secondaryValue) {
    _primaryValue = primaryValue;
    _secondaryValue = secondaryValue;
  }

  @Override
  public Boolean apply(Environment env) throws OnboardException {
    // The secondary expression runs only when the primary yields false. For example, a primary of
    // true returns at once and leaves the secondary unevaluated.
    Boolean primaryResult = _primaryValue.apply(env);
    // The result is unboxed here, so a null primary result throws NullPointerException.
    if (primaryResult) {
      return primaryResult;
    }
    return _secondaryValue.apply(env);
  }

  @Override
  public String toString() {
    return _primaryValue + " \n\t, Or \n\t" + _secondaryValue;
  }
}
