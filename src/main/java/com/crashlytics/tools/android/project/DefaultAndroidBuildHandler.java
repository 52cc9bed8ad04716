package com.crashlytics.tools.android.project;

import com.crashlytics.api.WebApi;
import com.crashlytics.tools.android.DeveloperTools;

import java.io.IOException;
import java.util.Properties;

/**
 * Build handler for a build that gives no build id: each build gets a new random one in the
 * project's resource file, which clean-up removes again.
 */
public class DefaultAndroidBuildHandler implements AndroidBuildHandler {
  private final BuildIdWriter _buildIdWriter;
  private final BuildIdReader _buildIdReader;
  private final BuildPropertiesManager _buildPropertiesManager;
  private final BuildEventNotifier _buildEventNotifier;

  public DefaultAndroidBuildHandler(WebApi webApi, AndroidProject project, BuildIdWriter buildIdWriter,
      BuildIdReader buildIdReader) {
    // The build secret maintainer is used only by the build event notifier.
    final BuildSecretMaintainer buildSecretMaintainer = new BuildSecretMaintainer(webApi, project.getApiKey(),
        project.getBuildSecret(), new FabricPropertiesBuilder(project.getPropertiesPath()));
    _buildIdWriter = buildIdWriter;
    _buildIdReader = buildIdReader;
    _buildPropertiesManager = new AssetsBuildPropertiesManager(project);
    _buildEventNotifier = new BuildEventNotifier(webApi, project, buildSecretMaintainer);
  }

  @Override
  public ResourceUpdateData updateBuildResources() throws IOException {
    // A new build id is written first so that the build properties are made with it.
    final String buildId = _buildIdWriter.updateBuildId();
    final Properties buildProperties = _buildPropertiesManager.updateBuildProperties(buildId);
    return new ResourceUpdateData(buildId, buildProperties);
  }

  @Override
  public void cleanBuildResources() {
    // Only the build id is removed; the build properties are left as they are.
    _buildIdWriter.removeBuildId();
  }

  /**
   * Sends the build id in the resource file; without one there is no build to tell of.
   */
  @Override
  public void notifyBuildEvent() {
    final String buildId;
    try {
      buildId = _buildIdReader.getBuildId();
    } catch (IOException e) {
      // Read failures are logged, not thrown, so a failed read never breaks the build; no event is
      // sent.
      DeveloperTools.logW("Crashlytics could not read the build id for the build event.", e);
      return;
    }
    if (buildId == null) {
      DeveloperTools.logW("Crashlytics found no build id, so no build event was sent.", null);
      return;
    }
    _buildEventNotifier.notifyBuildEvent(buildId, null);
  }
}
