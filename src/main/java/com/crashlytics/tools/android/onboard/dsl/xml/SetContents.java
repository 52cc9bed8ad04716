/*
 * Evaluates an expression that yields a node, sets that node's contents to a fixed string, and
 * returns what the node's setContents call returns.
 */
package com.crashlytics.tools.android.onboard.dsl.xml;

import com.crashlytics.tools.android.onboard.OnboardException;
import com.crashlytics.tools.android.onboard.dsl.ModifiableNode;
import com.crashlytics.tools.android.onboard.dsl.general.Environment;
import com.crashlytics.tools.android.onboard.dsl.general.Expression;
import com.crashlytics.tools.utils.StringUtils;

public class SetContents implements Expression<ModifiableNode> {
  private final Expression<ModifiableNode> _tag;
  private final String _value;

  public SetContents(Expression<ModifiableNode> tag, String value) {
    _tag = tag;
    _value = value;
  }

  @Override
  public ModifiableNode apply(Environment input) throws OnboardException {
    // The tag expression runs before the contents are written, so any node it creates gets the
    // string in the same evaluation. An OnboardException from it skips the write.
    return _tag.apply(input).setContents(_value);
  }

  @Override
  public String toString() {
    return "SetContents: \n\t"
        + StringUtils.tabAppender(1).apply(_value)
        + " \n\t on \n\t"
        + StringUtils.tabAppender(1).apply(_tag.toString());
  }
}
