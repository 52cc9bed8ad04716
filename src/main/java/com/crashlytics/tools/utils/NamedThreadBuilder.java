/*
 * A thread factory that leaves creation to the default factory and only renames each thread as
 * name, dash, counter, e.g. "upload-0", "upload-1".
 */
package com.crashlytics.tools.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Used to simply provide a named thread for thread pools.
 */
public class NamedThreadBuilder implements ThreadFactory {
  private String _name;
  private ThreadFactory _backedFactory;

  public NamedThreadBuilder(String name) {
    _name = name;
    _backedFactory = Executors.defaultThreadFactory();
  }

  /**
   * Shared by all threads from this factory; getAndIncrement keeps the numbers unique when a pool
   * creates threads concurrently.
   */
  final AtomicLong count = new AtomicLong(0);

  @Override
  public Thread newThread(Runnable runnable) {
    Thread thread = _backedFactory.newThread(runnable);
    thread.setName(_name + "-" + count.getAndIncrement());
    return thread;
  }
}
