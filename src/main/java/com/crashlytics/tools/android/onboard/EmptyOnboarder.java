/*
 * Supplies an onboarder that proposes nothing: each of its three methods returns an immutable
 * empty list, so subclasses override only the lists they actually fill.
 */
package com.crashlytics.tools.android.onboard;

import java.util.Collections;
import java.util.List;

public class EmptyOnboarder extends Onboarder {

  @Override
  public List<CodeChange> getCodeChanges() throws OnboardException {
    return Collections.emptyList();
  }

  @Override
  public List<CodeChange> getCodeChangeDirections() throws OnboardException {
    return Collections.emptyList();
  }

  @Override
  public List<WorkspaceChange> getWorkspaceChanges() {
    return Collections.emptyList();
  }

}
