/*
 * Evaluates an expression that yields a node, applies a fixed map of attributes to that node, and
 * returns what the node's setAttributes call returns.
 */
package com.crashlytics.tools.android.onboard.dsl.xml;

import com.crashlytics.tools.android.onboard.OnboardException;
import com.crashlytics.tools.android.onboard.dsl.ModifiableNode;
import com.crashlytics.tools.android.onboard.dsl.general.Environment;
import com.crashlytics.tools.android.onboard.dsl.general.Expression;
import com.crashlytics.tools.utils.StringUtils;
import com.crashlytics.tools.utils.xml.XmlUtils;

import java.util.Map;

import javax.xml.namespace.QName;

public class SetAttributes implements Expression<ModifiableNode> {
  private final Expression<ModifiableNode> _tag;
  /**
   * The map is held by reference, so later changes to the caller's map show up in later
   * evaluations.
   */
  private final Map<QName, String> _attributes;

  public SetAttributes(Expression<ModifiableNode> tag, Map<QName, String> attributes) {
    _tag = tag;
    _attributes = attributes;
  }

  @Override
  public ModifiableNode apply(Environment input) throws OnboardException {
    // The tag expression runs first, so when it finds or creates the node, as an Elvis of Get and
    // Create does, the attributes land on that node. An OnboardException from it means
    // setAttributes is never called.
    return _tag.apply(input).setAttributes(_attributes);
  }

  @Override
  public String toString() {
    return "SetAttributes: \n\t"
        + StringUtils.tabAppender(1).apply(XmlUtils.convertToXmlString(_attributes))
        + " \n\t on \n\t"
        + StringUtils.tabAppender(1).apply(_tag.toString());
  }
}
