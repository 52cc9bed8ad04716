/*
 * A computation that yields a T from an Environment and may throw OnboardException.
 */
package com.crashlytics.tools.android.onboard.dsl.general;

import com.crashlytics.tools.android.onboard.OnboardException;

public interface Expression<T> {
  T apply(Environment env) throws OnboardException;
}
