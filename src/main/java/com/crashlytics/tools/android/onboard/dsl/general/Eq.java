/*
 * Compares the results of two expressions, evaluated against the same Environment, using equals.
 */
package com.crashlytics.tools.android.onboard.dsl.general;

import com.crashlytics.tools.android.onboard.OnboardException;

/** Represents the fundamental Boolean equality, {@code eq}. */
public class Eq<T> implements Expression<Boolean> {
  private final Expression<T> _first;
  private final Expression<T> _second;

  public Eq(Expression<T> first, Expression<T> second) {
    _first = first;
    _second = second;
  }

  @Override
  public Boolean apply(Environment input) throws OnboardException {
    // Both sides are always evaluated, first then second. The first must not yield null, because
    // equals is called on its result.
    return _first.apply(input).equals(_second.apply(input));
  }

  @Override
  public String toString() {
    return _first.toString() + " eq " + _second.toString();
  }
}
