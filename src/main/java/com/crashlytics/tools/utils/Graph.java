/*
 * Generic graph contract: iteration yields nodes, each with a neighbor set.
 */
package com.crashlytics.tools.utils;

import java.util.Set;

public interface Graph<T> extends Iterable<T> {
  public Set<T> getNeighbors(T node);
  public int size();
}
