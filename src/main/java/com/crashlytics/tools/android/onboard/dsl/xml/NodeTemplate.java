/*
 * Describes an XML element by its qualified name and a set of required attributes, and tests
 * elements against that description. Each required attribute is either pinned to a value or only
 * required to be present.
 */
package com.crashlytics.tools.android.onboard.dsl.xml;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.tools.utils.xml.XmlUtils;

import java.util.Collections;
import java.util.Map;

import javax.xml.namespace.QName;

public class NodeTemplate {
  public final QName name;
  /**
   * Maps each attribute name to its required value; an absent Optional accepts any value.
   */
  public final Map<QName, Optional<String>> matchedAttributes;

  public NodeTemplate(QName name) {
    this(name, Collections.<QName, Optional<String>>emptyMap());
  }

  public NodeTemplate(QName name, Map<QName, Optional<String>> matchedAttributes) {
    this.name = name;
    this.matchedAttributes = matchedAttributes;
  }

  @Override
  public String toString() {
    return XmlUtils.convertToXmlString(name) + ": " + matchedAttributes;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    NodeTemplate that = (NodeTemplate) o;

    return matchedAttributes.equals(that.matchedAttributes) && name.equals(that.name);
  }

  @Override
  public int hashCode() {
    // Combines the same two fields that equals compares, so equal templates share a hash code.
    return 31 * name.hashCode() + matchedAttributes.hashCode();
  }

  public boolean matches(QName name, Map<QName, String> attributes) {
    // Every required attribute must be present and, when a value is given, equal to it. For
    // example, {android:name -> Optional.of("x")} matches {android:name="x", android:value="y"}
    // but not {android:name="z"}; extra attributes never block a match.
    for (Map.Entry<QName, Optional<String>> attr : matchedAttributes.entrySet()) {
      QName requiredKey = attr.getKey();
      Optional<String> optionalValue = attr.getValue();
      if (!attributes.containsKey(requiredKey)
          || (optionalValue.isPresent() && !attributes.get(requiredKey).equals(optionalValue.get()))) {
        return false;
      }
    }
    // The element name is compared only after all the attribute checks pass.
    return this.name.equals(name);
  }
}
