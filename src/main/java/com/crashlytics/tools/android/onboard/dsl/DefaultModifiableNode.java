/*
 * Mirrors a parsed element tree with editable copies. fromDescriptor builds one node per XmlNode,
 * callers then look up, create and edit nodes through the ModifiableNode methods, and
 * getBlockChanges walks the tree once to emit deletions and insertions. It reads the state at the
 * moment it runs, so it belongs after the last edit. Replacing a node's contents outranks both its
 * created children and anything recorded below it.
 */
package com.crashlytics.tools.android.onboard.dsl;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.tools.android.onboard.CodeChange;
import com.crashlytics.tools.android.onboard.HasChange;
import com.crashlytics.tools.android.onboard.dsl.xml.NodeTemplate;
import com.crashlytics.tools.utils.xml.XmlNode;
import com.crashlytics.tools.utils.xml.XmlUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * A node of a parsed XML file that keeps its edits and turns them into block changes at the
 * original offsets. Created nodes have no descriptor and are written out whole, at their depth's
 * indentation, as the first contents of the node they were created in.
 */
public class DefaultModifiableNode implements ModifiableNode {
  private final QName _name;
  private final Map<QName, String> _attributes;
  private final int _depth;
  private final String _lineSeparator;
  /**
   * Absent only for nodes made by create; addBlockChanges and getCreatedChildren tell parsed nodes
   * from created ones by this field.
   */
  private final Optional<XmlNode> _descriptor;
  private final List<DefaultModifiableNode> _children = new LinkedList<DefaultModifiableNode>();
  /**
   * Absent means the original inner text stays; once set, the last setContents call wins.
   */
  private Optional<String> _contents = Optional.absent();
  /**
   * Raised only when setAttributes adds or changes a value, and never lowered again.
   */
  private boolean _attributesChanged = false;

  public static DefaultModifiableNode fromDescriptor(XmlNode node, String lineSeparator) {
    DefaultModifiableNode modifiableNode = new DefaultModifiableNode(node.getName(),
        node.getAttributes(), node.getDepth(), lineSeparator, Optional.of(node));
    for (XmlNode child : node.getChildren()) {
      modifiableNode._children.add(fromDescriptor(child, lineSeparator));
    }
    return modifiableNode;
  }

  private DefaultModifiableNode(QName name, Map<QName, String> attributes, int depth,
      String lineSeparator, Optional<XmlNode> descriptor) {
    _name = name;
    // A new map, so setAttributes edits this node's own copy and leaves the descriptor's
    // attributes as they were parsed.
    _attributes = new HashMap<QName, String>(attributes);
    _depth = depth;
    _lineSeparator = lineSeparator;
    _descriptor = descriptor;
  }

  @Override
  public boolean matches(NodeTemplate template) {
    return template.matches(_name, _attributes);
  }

  @Override
  public Optional<DefaultModifiableNode> get(NodeTemplate template) {
    // Children are searched in list order: parsed ones in document order, then created ones in
    // creation order. A created node is therefore found only when no parsed child ahead of it
    // matches.
    for (DefaultModifiableNode child : _children) {
      if (child.matches(template)) {
        return Optional.of(child);
      }
    }
    return Optional.absent();
  }

  @Override
  public DefaultModifiableNode create(NodeTemplate template) {
    // Attributes the template only requires to be present have no value to copy.
    Map<QName, String> attributes = new HashMap<QName, String>();
    for (Map.Entry<QName, Optional<String>> attribute : template.matchedAttributes.entrySet()) {
      if (attribute.getValue().isPresent()) {
        attributes.put(attribute.getKey(), attribute.getValue().get());
      }
    }
    // One level below this node, which sets the indent it is written with.
    DefaultModifiableNode child = new DefaultModifiableNode(template.name, attributes, _depth + 1,
        _lineSeparator, Optional.<XmlNode>absent());
    _children.add(child);
    return child;
  }

  @Override
  public DefaultModifiableNode setAttributes(Map<QName, String> attributes) {
    for (Map.Entry<QName, String> attribute : attributes.entrySet()) {
      // Map.put returns the old value, so the flag is raised for a new key (old value null) or a
      // changed value, and stays down when a value is set to what it already was. Values must not
      // be null, since equals is called on them.
      if (!attribute.getValue().equals(_attributes.put(attribute.getKey(), attribute.getValue()))) {
        _attributesChanged = true;
      }
    }
    return this;
  }

  @Override
  public DefaultModifiableNode setContents(String contents) {
    _contents = Optional.of(contents);
    return this;
  }

  /**
   * The edits of this node and of those below it, in source order.
   */
  public Collection<CodeChange.BlockChange> getBlockChanges() {
    List<CodeChange.BlockChange> changes = new LinkedList<CodeChange.BlockChange>();
    addBlockChanges(changes);
    return changes;
  }

  private void addBlockChanges(List<CodeChange.BlockChange> changes) {
    if (!_descriptor.isPresent()) {
      return; // written out whole by its parent
    }
    XmlNode node = _descriptor.get();
    int start = node.getStartElementLocation();
    List<DefaultModifiableNode> created = getCreatedChildren();
    // An inner end equal to the element start marks an empty-element tag, which has no separate
    // start tag to edit in place.
    boolean selfClosing = node.getEndInnerLocation() == start;

    if (selfClosing) {
      // An empty-element tag is written again whole once anything in it changes.
      if (_attributesChanged || _contents.isPresent() || !created.isEmpty()) {
        // Replaces the range from the element start to its end with the element written again,
        // carrying the current attributes, contents or created children.
        replace(changes, start, node.getEndElementLocation(), getElementString());
      }
      return;
    }

    // Where the start tag ends: the inner start, falling back to the inner end when the element
    // has no inner start.
    int startTagEnd = node.startInnerLocation().or(node.getEndInnerLocation());
    if (_attributesChanged) {
      // The start tag is rebuilt from an empty-element string by cutting its final " />" and
      // closing with ">", so <service a="1" /> becomes <service a="1">. The replaced range stops
      // at the start tag's end, so the inner text and end tag stay.
      String emptyElement = XmlUtils.getElementString(_name, _attributes, getIndent(),
          _lineSeparator, Optional.<String>absent());
      replace(changes, start, startTagEnd,
          emptyElement.substring(0, emptyElement.length() - " />".length()) + ">");
    }
    if (_contents.isPresent()) {
      // Contents replace everything between the start tag and the end tag. The return skips
      // created children and any edits below this node, since the new text overwrote them.
      replace(changes, startTagEnd, node.getEndInnerLocation(), _contents.get());
      return;
    }
    if (!created.isEmpty()) {
      String children = getChildrenString(created);
      // Without any contents the end tag follows at once, so it gets its own line.
      changes.add(new CodeChange.Insertion(startTagEnd, node.startInnerLocation().isPresent()
          ? children : children + _lineSeparator + getIndent()));
    }
    // Every child is visited, and created ones return at once. Parsed descendants add their edits
    // after this node's, which keeps the list in source order.
    for (DefaultModifiableNode child : _children) {
      child.addBlockChanges(changes);
    }
  }

  /**
   * A replacement is a deletion of the range followed by an insertion at its start, both at UPDATE
   * priority.
   */
  private static void replace(List<CodeChange.BlockChange> changes, int start, int end, String text) {
    changes.add(new CodeChange.Deletion(start, end, HasChange.ChangePriority.UPDATE));
    changes.add(new CodeChange.Insertion(start, text, HasChange.ChangePriority.UPDATE));
  }

  private List<DefaultModifiableNode> getCreatedChildren() {
    List<DefaultModifiableNode> created = new LinkedList<DefaultModifiableNode>();
    for (DefaultModifiableNode child : _children) {
      if (!child._descriptor.isPresent()) {
        created.add(child);
      }
    }
    return created;
  }

  /** Each child on its own line, indented for its depth. */
  private String getChildrenString(List<DefaultModifiableNode> children) {
    StringBuilder builder = new StringBuilder();
    for (DefaultModifiableNode child : children) {
      // Each child starts with a line separator and nothing follows the last one, so callers add
      // the closing line break and indent.
      builder.append(_lineSeparator).append(child.getIndent()).append(child.getElementString());
    }
    return builder.toString();
  }

  private String getElementString() {
    Optional<String> contents = _contents;
    List<DefaultModifiableNode> created = getCreatedChildren();
    // Given contents win over created children. Otherwise the created children become the
    // contents, followed by a line break and this node's indent, so the end tag lines up with the
    // start tag.
    if (!contents.isPresent() && !created.isEmpty()) {
      contents = Optional.of(getChildrenString(created) + _lineSeparator + getIndent());
    }
    return XmlUtils.getElementString(_name, _attributes, getIndent(), _lineSeparator, contents);
  }

  private String getIndent() {
    // Depth alone sets the indent: it comes from the descriptor for parsed nodes and is the
    // parent's depth plus one for created ones.
    return XmlUtils.getTabWhitespace(_depth);
  }

  @Override
  public String toString() {
    // A debug label: the name, the attributes, and "(new)" for a node made by create.
    return XmlUtils.convertToXmlString(_name) + " " + XmlUtils.convertToXmlString(_attributes)
        + (_descriptor.isPresent() ? "" : " (new)");
  }
}
