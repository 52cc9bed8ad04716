/*
 * Follows a list of node templates from the root of an XML document and returns the node at the
 * end of the path, or absent if any step fails. Nothing is created.
 */
package com.crashlytics.tools.android.onboard.dsl.xml;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.tools.android.DeveloperTools;
import com.crashlytics.tools.android.onboard.OnboardException;
import com.crashlytics.tools.android.onboard.dsl.ModifiableNode;
import com.crashlytics.tools.android.onboard.dsl.general.Environment;
import com.crashlytics.tools.android.onboard.dsl.general.Expression;
import com.crashlytics.tools.utils.StringUtils;

import java.util.Iterator;
import java.util.List;

public class Get implements Expression<Optional<? extends ModifiableNode>> {
  private final List<NodeTemplate> _nodeTemplates;

  public Get(List<NodeTemplate> nodeTemplates) {
    _nodeTemplates = nodeTemplates;
  }

  @Override
  public Optional<? extends ModifiableNode> apply(final Environment input) throws OnboardException {
    // As in Create, the Environment must expose XML and the path must hold at least one template,
    // or next throws NoSuchElementException.
    ModifiableNode currentNode = input.getCurrentXml().getRoot();

    Iterator<NodeTemplate> templateIterator = _nodeTemplates.iterator();

    // Initial NodeTemplate should be the root, so we validate that we have the
    // same template as the root node, then move forward.
    NodeTemplate currentTemplate = templateIterator.next();
    // A root mismatch returns absent without writing a log line, unlike a missing child further
    // down.
    if (!currentNode.matches(currentTemplate)) {
      return Optional.absent();
    }

    while (templateIterator.hasNext()) {
      currentTemplate = templateIterator.next();

      // Each step looks up the template under the node reached so far. For example, [manifest,
      // application] yields application only if the root matches manifest and an application node
      // is found under it.
      Optional<? extends ModifiableNode> possiblyCurrentNode = currentNode.get(currentTemplate);
      if (!possiblyCurrentNode.isPresent()) {
        DeveloperTools.logD(
            "Could not find node: "
                + currentTemplate
                + " in "
                + currentNode
                + " from "
                + _nodeTemplates);
        return Optional.absent();
      }

      currentNode = possiblyCurrentNode.get();
    }

    // A one-template path reaches this point with the root itself once the root matches.
    DeveloperTools.logD("Retrieved: " + currentNode);
    return Optional.of(currentNode);
  }

  @Override
  public String toString() {
    return "Get: \n\t" + StringUtils.tabAppender(1).apply(_nodeTemplates.toString());
  }
}
