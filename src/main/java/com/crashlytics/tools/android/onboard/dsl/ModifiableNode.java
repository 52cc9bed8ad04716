package com.crashlytics.tools.android.onboard.dsl;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.tools.android.onboard.OnboardException;
import com.crashlytics.tools.android.onboard.dsl.xml.NodeTemplate;

import java.util.Map;

import javax.xml.namespace.QName;

/**
 * An element of an XML file being edited. Nodes created through it are found by later look-ups.
 */
public interface ModifiableNode {

  /**
   * The template decides from this node's name and attributes.
   */
  boolean matches(NodeTemplate template);

  /** The first child that matches the template. */
  Optional<? extends ModifiableNode> get(NodeTemplate template) throws OnboardException;

  /** Adds a child with the template's name and attributes, and returns it. */
  ModifiableNode create(NodeTemplate template) throws OnboardException;

  /** Sets the attributes on this node in place, keeping its others. */
  ModifiableNode setAttributes(Map<QName, String> attributes) throws OnboardException;

  /** Replaces the node's contents with the text. */
  ModifiableNode setContents(String contents) throws OnboardException;
}
