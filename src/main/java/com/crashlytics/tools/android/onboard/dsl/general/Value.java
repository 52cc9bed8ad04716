/*
 * Wraps a fixed value as an Expression that ignores its Environment, with factories for single
 * values and for immutable lists.
 */
package com.crashlytics.tools.android.onboard.dsl.general;

import com.crashlytics.reloc.com.google.common.base.Joiner;
import com.crashlytics.reloc.com.google.common.collect.ImmutableList;
import com.crashlytics.tools.android.onboard.OnboardException;

import java.util.List;

public class Value<T> implements Expression<T> {
  /**
   * Set once by the private constructor; apply hands back this same object on every call.
   */
  protected final T _value;

  /**
   * List variant whose only difference is a string form with one element per line.
   */
  public static class ListValue<T> extends Value<ImmutableList<T>> {
    public ListValue(ImmutableList<T> list) {
      super(list);
    }

    @Override
    public String toString() {
      return Joiner.on("\n").join(_value);
    }
  }

  /**
   * Copies the arguments into an ImmutableList, and a null element makes the builder throw
   * NullPointerException.
   */
  public static <T> Value<ImmutableList<T>> from(T... primitives) {
    return new ListValue<T>(ImmutableList.<T>builder().add(primitives).build());
  }

  public static <T> Value<ImmutableList<T>> from(List<T> primitives) {
    return new ListValue<T>(ImmutableList.<T>builder().addAll(primitives).build());
  }

  public static <T> Value<T> of(T value) {
    return new Value<T>(value);
  }

  /**
   * The constructor is private, so instances come only from of, from or ListValue.
   */
  private Value(T value) {
    _value = value;
  }

  @Override
  public T apply(Environment env) throws OnboardException {
    return _value;
  }

  @Override
  public String toString() {
    return _value.toString();
  }
}
