package com.crashlytics.tools.utils;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Orders nodes so each appears after all its neighbors (dependencies).
 */
public class GraphUtils {

  public static class GraphCycleException extends Exception {
    public GraphCycleException(String message) {
      super(message);
    }
  }

  /**
   * Topological Sort between graph nodes
   */
  public static <T> List<T> topologicalSort(final Graph<T> dependencyGraph) throws GraphCycleException {
    //Calculate all dependendencies
    //work backwards and based on leftovers calculate zero in-degree nodes
    //each step calculating zero-in degree nodes and subtracting them from
    //the graph until all nodes are removed
    SparseDirectedGraph<T> graphLeft = new SparseDirectedGraph<T>(dependencyGraph);

    // Seeded with nodes that have no dependencies; these are removed from the working copy up
    // front.
    LinkedList<T> currentLibraries = new LinkedList<T>();
    for(T lib : dependencyGraph) {
      //TODO lol should maintain an in-degree
      if(graphLeft.getNeighbors(lib).isEmpty()) {
        currentLibraries.add(lib);
        graphLeft.remove(lib);
      }
    }
    LinkedList<T> sortedLibraries = new LinkedList<T>();
    // The size bound is a guard against looping; each pass emits exactly one node.
    while(!currentLibraries.isEmpty() && sortedLibraries.size() <= dependencyGraph.size()) {
      final T currentProcessed = currentLibraries.pop();
      for(Iterator<T> iter = graphLeft.iterator(); iter.hasNext();) {
        T possibleParent = iter.next();
        Set<T> dependencies = graphLeft.getNeighbors(possibleParent);
        // Removes the processed node from each remaining node's dependency set; nodes left with
        // none are ready next.
        if(dependencies.contains(currentProcessed)) {
          dependencies.remove(currentProcessed);
        }
        if(dependencies.isEmpty()) {
          currentLibraries.add(possibleParent);
          iter.remove();
        }
      }
      sortedLibraries.add(currentProcessed);
    }

    // A cycle leaves nodes never freed, so fewer than all nodes are emitted.
    if(sortedLibraries.size() != dependencyGraph.size()) {
      throw new GraphCycleException("Sorted Library size greater than the dependency graph, Libraries contain a cycle? " + sortedLibraries + " with graph: " + dependencyGraph + " and left: " + graphLeft);
    }

    return Collections.unmodifiableList(sortedLibraries);
  }
}
