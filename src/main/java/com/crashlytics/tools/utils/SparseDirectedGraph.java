/*
 * A directed graph stored as a map from each node to its set of successors, either taken from a
 * caller's map or copied from another Graph. remove drops a node's entry, so iteration and size
 * shrink as work proceeds.
 */
package com.crashlytics.tools.utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A directed graph backed by an adjacency map. Nodes can be removed as one
 * works with the content of the collection.
 */
public class SparseDirectedGraph<T> implements Graph<T> {
  private final Map<T, Set<T>> _linksByNode;

  /**
   * Copies each neighbor set into a new HashSet, so later removals do not touch the source graph.
   */
  public SparseDirectedGraph(Graph<T> graph) {
    this(createAdjacencies(graph));
  }

  /**
   * The map is used as given, not copied, so remove also changes the caller's map.
   */
  public SparseDirectedGraph(Map<T, Set<T>> linksByNode) {
    _linksByNode = linksByNode;
  }

  @Override
  public Iterator<T> iterator() {
    return _linksByNode.keySet().iterator();
  }

  @Override
  public Set<T> getNeighbors(T node) {
    return _linksByNode.get(node);
  }

  @Override
  public int size() {
    return _linksByNode.size();
  }

  private static <T> Map<T, Set<T>> createAdjacencies(Graph<T> graph) {
    Map<T, Set<T>> returnAdjacencies = new HashMap<T, Set<T>>();
    for (T node : graph) {
      returnAdjacencies.put(node, new HashSet<T>(graph.getNeighbors(node)));
    }
    return returnAdjacencies;
  }

  /**
   * Removes only the node's own entry; the node may still appear in other nodes' neighbor sets,
   * and getNeighbors returns null for it afterwards.
   */
  public void remove(T node) {
    _linksByNode.remove(node);
  }

  @Override
  public String toString() {
    return "Graph:" + _linksByNode;
  }
}
