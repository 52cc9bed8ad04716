/*
 * Evaluates two Boolean expressions against the same Environment and yields true only when both
 * do.
 */
package com.crashlytics.tools.android.onboard.dsl.general;

import com.crashlytics.tools.android.onboard.OnboardException;

/** Represents the fundamental Boolean operation AND. */
public class And implements Expression<Boolean> {
  private Expression<Boolean> _firstValue;
  private Expression<Boolean> _secondValue;

  public And(Expression<Boolean> firstValue, Expression<Boolean> secondValue) {
    _firstValue = firstValue;
    _secondValue = secondValue;
  }

  @Override
  public Boolean apply(Environment env) throws OnboardException {
    // The && short-circuits, so the second expression is not evaluated, and its side effects do
    // not happen, once the first yields false. A null result from either side throws
    // NullPointerException on unboxing.
    return _firstValue.apply(env) && _secondValue.apply(env);
  }

  @Override
  public String toString() {
    return _firstValue + " \n\t, And \n\t" + _secondValue;
  }
}
