/*
 * Holds an ordered list of node templates from the root down, with equality and hashing based on
 * that list.
 */
package com.crashlytics.tools.android.onboard.dsl.xml;

import java.util.Arrays;
import java.util.List;

/** Represents a path through an XML tree starting at the root */
public class XmlPath {
  public final List<NodeTemplate> path;

  public XmlPath(NodeTemplate...pathThroughXml) {
    // Arrays.asList wraps the given array without copying it, so the list is fixed-size and
    // reflects later writes to that array.
    this(Arrays.asList(pathThroughXml));
  }

  private XmlPath(List<NodeTemplate> pathThroughXml) {
    path = pathThroughXml;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    XmlPath xmlPath = (XmlPath) o;

    // The lists are compared element by element through NodeTemplate.equals, so the order of
    // templates matters.
    return path.equals(xmlPath.path);
  }

  @Override
  public int hashCode() {
    return path.hashCode();
  }
}
