package com.crashlytics.tools.android.onboard.dsl.xml;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.com.google.common.collect.ImmutableMap;
import com.crashlytics.tools.android.onboard.dsl.ModifiableNode;
import com.crashlytics.tools.android.onboard.dsl.general.Elvis;
import com.crashlytics.tools.android.onboard.dsl.general.Expression;

import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Builds expressions for manipulating XML documents such as application manifests. The expressions
 * take a path of node templates and can look up, modify and create the described nodes.
 */
public class ManifestExpressionBuilder {
  public static Expression<ModifiableNode> setAttribute(
      Expression<ModifiableNode> tag, QName key, String value) {
    // Wraps one attribute in a single-entry map; a null key or value is rejected by ImmutableMap.
    return setAttributes(tag, new ImmutableMap.Builder<QName, String>().put(key, value).build());
  }

  public static Expression<ModifiableNode> setAttributes(
      Expression<ModifiableNode> tag, Map<QName, String> attributes) {
    return new SetAttributes(tag, attributes);
  }

  public static Expression<ModifiableNode> setContents(
      Expression<ModifiableNode> tag, String value) {
    return new SetContents(tag, value);
  }

  // ----- Relative Expressions -----

  /**
   * Looks up the tag described by the template list of {@code path}, starting at the root node. Nothing
   * is created if the node does not exist.
   *
   * @param path The path to the XML node.
   * @return If found, returns the node.
   */
  public static Expression<Optional<? extends ModifiableNode>> set(List<NodeTemplate> path) {
    // Despite its name this only looks the node up, exactly like get, and never sets anything.
    return new Get(path);
  }

  /**
   * Searches an XML document for a node based on {@code path}, and creates it if it is
   * absent.
   */
  public static Expression<ModifiableNode> tag(List<NodeTemplate> path) {
    // Get runs first, so Create runs only when the full path is missing; Create still needs every
    // parent to exist.
    return new Elvis<ModifiableNode>(get(path), create(path));
  }

  public static Expression<Optional<? extends ModifiableNode>> get(List<NodeTemplate> path) {
    return new Get(path);
  }

  public static Expression<ModifiableNode> create(List<NodeTemplate> path) {
    return new Create(path);
  }
}
