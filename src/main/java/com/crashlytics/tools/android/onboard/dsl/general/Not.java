/*
 * Negates the Boolean result of a single expression.
 */
package com.crashlytics.tools.android.onboard.dsl.general;

import com.crashlytics.tools.android.onboard.OnboardException;

/** Represents the fundamental Boolean operator, NOT. */
public class Not implements Expression<Boolean> {
  private Expression<Boolean> _value;

  public Not(Expression<Boolean> value) {
    _value = value;
  }

  @Override
  public Boolean apply(Environment env) throws OnboardException {
    // The wrapped result is unboxed, so a null value throws NullPointerException instead of
    // yielding a Boolean.
    return !_value.apply(env);
  }

  @Override
  public String toString() {
    // Line breaks and tabs around the output set the negation apart when it is nested inside And
    // or Or output.
    return "\n\t Not " + _value + "\n\t";
  }
}
