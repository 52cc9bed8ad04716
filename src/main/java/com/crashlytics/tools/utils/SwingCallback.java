package com.crashlytics.tools.utils;

import javax.swing.SwingUtilities;

/**
 * Wraps a Callback to make it safe to invoke on the EDT.
 */
public class SwingCallback<T> implements Callback<T> {
  /**
   * Wraps a callback so that each call runs later on the Swing event dispatch thread rather than
   * on the caller's thread.
   */
  private Callback<T> _childCallback;

  public static <Q> SwingCallback<Q> from(Callback<Q> childCallback) {
    return new SwingCallback<Q>(childCallback);
  }

  public SwingCallback(Callback<T> childCallback) {
    _childCallback = childCallback;
  }

  @Override
  public void call(final T result) {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        _childCallback.call(result);
      }
    });
  }
}
