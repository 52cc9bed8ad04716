package com.crashlytics.tools.android.onboard.dsl.xml;

import com.crashlytics.reloc.com.google.common.base.Optional;

import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Chooses the whitespace written between a tag's attributes when it is serialised.
 */
public enum TagStyle {
  SINGLE_LINE {
    @Override
    public void appendWhitespaceTo(
        StringBuilder builder, String lineSeparator, String whitespace, String tabString) {
      builder.append(" ");
    }
  },
  MULTI_LINE {
    @Override
    public void appendWhitespaceTo(
        StringBuilder builder, String lineSeparator, String whitespace, String tabString) {
      // MULTI_LINE puts each attribute on its own line, indented one tab string past the given
      // whitespace.
      builder.append(lineSeparator).append(whitespace).append(tabString);
    }
  };

  /**
   * Convenience method for creating an XML based TagStyle.
   *
   * @param contents the contents of the tag.
   * @param attributes the node's attributes.
   * @return the type of TagStyle.
   */
  public static TagStyle from(Optional<String> contents, Map<QName, String> attributes) {
    // Contents or exactly one attribute keep the tag on one line; zero or two or more attributes,
    // with no contents, give MULTI_LINE.
    return contents.isPresent() || attributes.size() == 1 ? SINGLE_LINE : MULTI_LINE;
  }

  public abstract void appendWhitespaceTo(
      StringBuilder builder, String lineSeparator, String whitespace, String tabString);
}
