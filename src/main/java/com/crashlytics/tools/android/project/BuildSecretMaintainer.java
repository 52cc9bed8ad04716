// SKELETON: placeholder until the real class is written
package com.crashlytics.tools.android.project;

import com.crashlytics.api.WebApi;

public class BuildSecretMaintainer {
  public BuildSecretMaintainer(WebApi webApi, String apiKey, String buildSecret, FabricPropertiesBuilder builder) { }
}
