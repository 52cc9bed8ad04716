/*
 * Runs the build-resource steps of an AndroidBuildHandler for one fixed build id. create wires the
 * collaborators from a WebApi and a project, and gives the same BuildSecretMaintainer both to the
 * handler and to the BuildEventNotifier. updateBuildResources first writes the build properties
 * for the id and then sets the id through the BuildIdWriter, returning both in a
 * ResourceUpdateData. notifyBuildEvent sends that same id together with getDetails().
 */
package com.crashlytics.tools.android.project;

import com.crashlytics.api.WebApi;

import java.io.IOException;
import java.util.Properties;

public class GradleBuildHandler implements AndroidBuildHandler {
    protected final AndroidProject _project;
    private final BuildSecretMaintainer _buildSecretMaintainer;
    private final BuildPropertiesManager _buildPropertiesManager;
    private final BuildEventNotifier _buildEventNotifier;
    private final String _buildId;
    private final BuildIdWriter _buildIdWriter;

    public static GradleBuildHandler create(final WebApi webApi, AndroidProject project, XmlBuildIdWriter buildIdWriter, String buildId){
        // The maintainer gets the project's API key and build secret, plus a
        // FabricPropertiesBuilder pointed at the project's properties file.
        final BuildSecretMaintainer buildSecretMaintainer = new BuildSecretMaintainer(webApi, project.getApiKey(), project.getBuildSecret(), new FabricPropertiesBuilder(project.getPropertiesPath()));
        return new GradleBuildHandler(project, buildIdWriter, buildId,
                buildSecretMaintainer,
                new AssetsBuildPropertiesManager(project),
                new BuildEventNotifier(webApi, project, buildSecretMaintainer));
    }

    public GradleBuildHandler(AndroidProject project,
                              BuildIdWriter buildIdWriter,
                              String buildId,
                              BuildSecretMaintainer buildSecretMaintainer,
                              BuildPropertiesManager buildPropertiesManager,
                              BuildEventNotifier buildEventNotifier) {
        _project = project;
        _buildIdWriter = buildIdWriter;
        _buildId = buildId;
        _buildSecretMaintainer = buildSecretMaintainer;
        _buildPropertiesManager = buildPropertiesManager;
        _buildEventNotifier = buildEventNotifier;
    }


    @Override
    public ResourceUpdateData updateBuildResources() throws IOException {
        final Properties buildProperties = _buildPropertiesManager.updateBuildProperties(_buildId);
        _buildIdWriter.setBuildId(_buildId);
        return new ResourceUpdateData(_buildId, buildProperties);
    }

    /**
     * Left empty, so no step of this handler removes anything it wrote.
     */
    @Override
    public void cleanBuildResources() {
    }

    @Override
    public void notifyBuildEvent() {
        _buildEventNotifier.notifyBuildEvent(_buildId, getDetails());
    }

    /**
     * Returns null, so the notifier receives no details unless a subclass overrides this method.
     */
    protected String getDetails(){
        return null;
    }

}
