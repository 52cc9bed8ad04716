/*
 * Pairs the named ranges resolved for one debug entry with the nodes built for its descendants,
 * forming the tree that range flattening walks.
 */
package com.crashlytics.tools.utils.elf.index;

import java.util.List;

public class ResolvedDieNode {

  private List<NamedRange> _ranges;
  private List<ResolvedDieNode> _children;

  ResolvedDieNode(List<NamedRange> ranges, List<ResolvedDieNode> children) {
    _ranges = ranges;
    _children = children;
  }

  public List<NamedRange> ranges() {
    return _ranges;
  }

  public List<ResolvedDieNode> children() {
    return _children;
  }
}
