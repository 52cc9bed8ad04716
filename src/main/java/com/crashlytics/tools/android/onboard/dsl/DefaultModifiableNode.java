// SKELETON: placeholder until the real class is written
package com.crashlytics.tools.android.onboard.dsl;

import com.crashlytics.tools.android.onboard.CodeChange;
import com.crashlytics.tools.utils.xml.XmlNode;
import java.util.Collection;

public class DefaultModifiableNode implements ModifiableNode {
  public static DefaultModifiableNode fromDescriptor(XmlNode node, String lineSeparator) { throw new UnsupportedOperationException(); }
  public Collection<CodeChange.BlockChange> getBlockChanges() { throw new UnsupportedOperationException(); }
  public boolean matches(com.crashlytics.tools.android.onboard.dsl.xml.NodeTemplate t) { throw new UnsupportedOperationException(); }
  public com.crashlytics.reloc.com.google.common.base.Optional<? extends ModifiableNode> get(com.crashlytics.tools.android.onboard.dsl.xml.NodeTemplate t) { throw new UnsupportedOperationException(); }
  public ModifiableNode create(com.crashlytics.tools.android.onboard.dsl.xml.NodeTemplate t) { throw new UnsupportedOperationException(); }
  public ModifiableNode setAttributes(java.util.Map<javax.xml.namespace.QName,String> a) { throw new UnsupportedOperationException(); }
  public ModifiableNode setContents(String c) { throw new UnsupportedOperationException(); }
}
