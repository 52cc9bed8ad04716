// SKELETON: placeholder until the real class is written
package com.crashlytics.tools.android.project;

import com.crashlytics.api.WebApi;

public class BuildEventNotifier {
  public BuildEventNotifier(WebApi webApi, AndroidProject project, BuildSecretMaintainer maintainer) { }
  public void notifyBuildEvent(String buildId, String details) { throw new UnsupportedOperationException(); }
}
