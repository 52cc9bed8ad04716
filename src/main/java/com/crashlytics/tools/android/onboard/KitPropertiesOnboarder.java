// SKELETON: placeholder until the real class is written
package com.crashlytics.tools.android.onboard;

import java.util.List;

public class KitPropertiesOnboarder extends Onboarder {
  public static class KitVersionPair { public KitVersionPair(Kit kit, String version) { } }
  public KitPropertiesOnboarder(Code code, List<KitVersionPair> kits) { }
  public List<CodeChange> getCodeChanges() { throw new UnsupportedOperationException(); }
  public List<CodeChange> getCodeChangeDirections() { throw new UnsupportedOperationException(); }
  public List<WorkspaceChange> getWorkspaceChanges() { throw new UnsupportedOperationException(); }
}
