package com.crashlytics.tools.android.onboard.dsl.general;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.tools.android.onboard.OnboardException;

/**
 * Elvis expression, it returns primary value if present, else it returns the value of the
 * if-absent expression.
 *
 * @param <T> the types of primary value and absent value
 */
public class Elvis<T> implements Expression<T> {
  private Expression<? extends Optional<? extends T>> _primaryValue;
  private Expression<T> _ifAbsent;

  public Elvis(Expression<? extends Optional<? extends T>> primaryValue, Expression<T> ifAbsent) {
    _primaryValue = primaryValue;
    _ifAbsent = ifAbsent;
  }

  @Override
  public T apply(Environment env) throws OnboardException {
    // The fallback is evaluated only when this is absent, so its side effects never run if a value
    // exists.
    Optional<? extends T> value = _primaryValue.apply(env);
      if (value.isPresent()) {
        return value.get();
      }
    return _ifAbsent.apply(env);
  }

  @Override
  public String toString() {
    return _primaryValue + " \n\telvis (if absent) \n\t" + _ifAbsent;
  }
}
