// SKELETON: placeholder until the real class is written
package com.crashlytics.tools.android.project;

import com.crashlytics.api.WebApi;

public class DefaultAndroidBuildHandler implements AndroidBuildHandler {
  public DefaultAndroidBuildHandler(WebApi webApi, AndroidProject project, BuildIdWriter writer, BuildIdReader reader) { }
  public ResourceUpdateData updateBuildResources() { throw new UnsupportedOperationException(); }
  public void cleanBuildResources() { throw new UnsupportedOperationException(); }
  public void notifyBuildEvent() { throw new UnsupportedOperationException(); }
}
