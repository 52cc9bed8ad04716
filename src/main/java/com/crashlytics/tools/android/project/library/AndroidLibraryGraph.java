/*
 * Wraps a library dependency graph, its root libraries and a topological order that is computed
 * once at construction. It then answers queries that split libraries into aar and jar kinds.
 * Neighbour lookups go through getDependencies, which turns a missing graph entry into an empty
 * collection; the jar-only traversal builds on it, and getTransitiveRootJarLibs combines the jar
 * roots with that traversal. The two predicates drive every aar/jar filter here, and
 * Iterables.filter returns lazy views rather than copies.
 */
package com.crashlytics.tools.android.project.library;

import com.crashlytics.reloc.com.google.common.base.Predicate;
import com.crashlytics.reloc.com.google.common.collect.Iterables;
import com.crashlytics.tools.utils.Graph;
import com.crashlytics.tools.utils.GraphUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class AndroidLibraryGraph {
  private final Graph<AndroidLibrary> _dependenciesPerLibrary;
  private final List<AndroidLibrary> _rootLibraries;

  // Topologically sorted libraries
  private final List<AndroidLibrary> _topoSort;

  public static final Predicate<AndroidLibrary> ONLY_AAR_LIBRARIES = new Predicate<AndroidLibrary>() {
    @Override
    public boolean apply(AndroidLibrary library) {
      return library.isAar();
    }
  };

  public static final Predicate<AndroidLibrary> ONLY_JAR_LIBRARIES = new Predicate<AndroidLibrary>() {
    @Override
    public boolean apply(AndroidLibrary library) {
      return !library.isAar();
    }
  };

  public AndroidLibraryGraph(Graph<AndroidLibrary> dependenciesPerLibrary, List<AndroidLibrary> rootLibraries) {
    _dependenciesPerLibrary = dependenciesPerLibrary;
    _rootLibraries = rootLibraries;
    try {
      // The sort runs eagerly, so a cyclic graph fails construction with IllegalArgumentException
      // instead of failing at a later query.
      _topoSort = GraphUtils.topologicalSort(dependenciesPerLibrary);
    } catch (GraphUtils.GraphCycleException e) {
      throw new IllegalArgumentException("A cycle was found in this dependency graph.", e);
    }
  }

  /**
   * Returns the jar libraries reachable from the given library by following
   * jar dependencies only; aar dependencies are not traversed.
   */
  public Iterable<AndroidLibrary> getTransitiveJarDependencies(AndroidLibrary library) {
    Collection<AndroidLibrary> dependencies = getDependencies(library);

    Set<AndroidLibrary> libsAdded = new HashSet<>();

    // Breadth-first worklist seeded with the direct dependencies; the starting library itself is
    // not added unless some path leads back to it.
    LinkedList<AndroidLibrary> libsToProcess = new LinkedList<>(dependencies);

    while (!libsToProcess.isEmpty()) {
      AndroidLibrary currentLib = libsToProcess.pop();

      // Aar nodes are dropped without being expanded, so for A→B(jar)→C(aar)→D(jar) the result is
      // only {B}. A jar reached by several paths is expanded each time, and the set removes the
      // duplicates.
      if (!currentLib.isAar()) {
        libsToProcess.addAll(getDependencies(currentLib));
        libsAdded.add(currentLib);
      }
    }

    return libsAdded;
  }

  public Iterable<AndroidLibrary> getDirectAarDependencies(AndroidLibrary library) {
    return Iterables.filter(getDependencies(library), ONLY_AAR_LIBRARIES);
  }

  public Iterable<AndroidLibrary> getDirectJarDependencies(AndroidLibrary library) {
    return Iterables.filter(getDependencies(library), ONLY_JAR_LIBRARIES);
  }

  private Collection<AndroidLibrary> getDependencies(AndroidLibrary lib) {
    // A library with no entry in the graph yields null here, and the next line turns that into an
    // empty list.
    Collection<AndroidLibrary> dependencies = _dependenciesPerLibrary.getNeighbors(lib);
    return dependencies == null ? Collections.<AndroidLibrary>emptyList() :
        Collections.unmodifiableCollection(dependencies);
  }

  public Iterable<AndroidLibrary> getLibraries() {
    // The graph itself is iterable over its libraries, so it is returned directly.
    return _dependenciesPerLibrary;
  }

  public List<AndroidLibrary> getRootLibraries() {
    return _rootLibraries;
  }

  public List<AndroidLibrary> getTopologicalSort() {
    return _topoSort;
  }

  @Override
  public String toString() {
    return "Library Graph:" + _dependenciesPerLibrary;
  }

  public Iterable<AndroidLibrary> getAarLibraries() {
    return Iterables.filter(getLibraries(), ONLY_AAR_LIBRARIES);
  }

  public Iterable<AndroidLibrary> getTransitiveRootJarLibs() {
    Set<AndroidLibrary> jarLibs = new HashSet<>();

    // Aar roots are skipped along with everything beneath them, so only jar roots and the jars
    // they reach through jar-only paths are collected.
    for (AndroidLibrary lib : Iterables.filter(getRootLibraries(), ONLY_JAR_LIBRARIES)) {
      jarLibs.add(lib);
      for (AndroidLibrary childLib : getTransitiveJarDependencies(lib)) {
        jarLibs.add(childLib);
      }
    }

    return jarLibs;
  }
}
