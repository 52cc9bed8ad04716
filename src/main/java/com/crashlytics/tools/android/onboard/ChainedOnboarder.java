/*
 * Combines several onboarders into one by asking each in list order and concatenating their code
 * changes, direction changes and workspace changes into fresh lists. An exception from any
 * onboarder stops the loop and propagates, so no partial list is returned. The list given to the
 * constructor is stored as is, not copied.
 */
package com.crashlytics.tools.android.onboard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChainedOnboarder extends Onboarder {

  private final List<Onboarder> _onboarders;

  public ChainedOnboarder(List<Onboarder> onboarders) {
    _onboarders = onboarders;
  }

  public ChainedOnboarder(Onboarder... onboarders) {
    this(Arrays.asList(onboarders));
  }

  @Override
  public List<CodeChange> getCodeChanges() throws OnboardException {
    final List<CodeChange> codeChanges = new ArrayList<>();

    for (Onboarder o : _onboarders) {
      codeChanges.addAll(o.getCodeChanges());
    }

    return codeChanges;
  }

  @Override
  public List<CodeChange> getCodeChangeDirections() throws OnboardException {
    final List<CodeChange> codeChanges = new ArrayList<>();

    for (Onboarder o : _onboarders) {
      codeChanges.addAll(o.getCodeChangeDirections());
    }

    return codeChanges;
  }

  @Override
  public List<WorkspaceChange> getWorkspaceChanges() {
    final List<WorkspaceChange> workspaceChanges = new ArrayList<>();

    for (Onboarder o : _onboarders) {
      workspaceChanges.addAll(o.getWorkspaceChanges());
    }

    return workspaceChanges;
  }
}
