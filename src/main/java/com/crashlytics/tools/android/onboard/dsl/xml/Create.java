/*
 * Walks an XML document from its root along a list of node templates and creates the node
 * described by the last template under the node reached. Every template except the last must match
 * an existing node. The Environment must come from an XML document, and a failed match raises
 * OnboardException with the full path in the message.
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

public class Create implements Expression<ModifiableNode> {
  private final List<NodeTemplate> _nodeTemplates;

  public Create(List<NodeTemplate> nodeTemplates) {
    _nodeTemplates = nodeTemplates;
  }

  @Override
  public ModifiableNode apply(final Environment input) throws OnboardException {
    // The path must hold at least one template; with an empty list, the first next call throws
    // NoSuchElementException.
    ModifiableNode currentNode = input.getCurrentXml().getRoot();
    Iterator<NodeTemplate> templateIterator = _nodeTemplates.iterator();

    // Initial NodeTemplate should be the root, so we validate that we have the
    // same template as the root node, then move forward.
    NodeTemplate currentTemplate = templateIterator.next();
    if (!currentNode.matches(currentTemplate)) {
      throw new OnboardException(
          "Could not find initial node: "
              + currentTemplate
              + " in "
              + currentNode
              + " from "
              + _nodeTemplates);
    }

    // With a single-template path this loop never runs, so the matched root itself is returned and
    // nothing is created.
    while (templateIterator.hasNext()) {
      currentTemplate = templateIterator.next();

      // For the path [manifest, application, meta-data], application is looked up under manifest.
      // Since meta-data is last, it is then created under application.
      if (templateIterator.hasNext()) {
        Optional<? extends ModifiableNode> possiblyCurrentNode = currentNode.get(currentTemplate);
        if (!possiblyCurrentNode.isPresent()) {
          throw new OnboardException(
              "Could not find node: "
                  + currentTemplate
                  + " in "
                  + currentNode
                  + " from "
                  + _nodeTemplates);
        }

        currentNode = possiblyCurrentNode.get();
      } else {
        // We have no more node templates to traverse, we have now reached our tree
        // depth, and we create the node we want.
        currentNode = currentNode.create(currentTemplate);
        DeveloperTools.logD("Created " + currentNode);
      }
    }

    return currentNode;
  }

  @Override
  public String toString() {
    return "Create: \n\t" + StringUtils.tabAppender(1).apply(_nodeTemplates.toString());
  }
}
