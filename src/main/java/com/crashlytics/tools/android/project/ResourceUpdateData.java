/*
 * Holds the build id and build properties returned by GradleBuildHandler.updateBuildResources;
 * both fields are final, but the Properties reference is shared, not copied.
 */
package com.crashlytics.tools.android.project;

import java.util.Properties;

public class ResourceUpdateData {
    private final String _buildId;
    private final Properties _buildProperties;

    public ResourceUpdateData(String buildId, Properties buildProperties) {
        _buildId = buildId;
        _buildProperties = buildProperties;
    }

    public String getBuildId() {
        return _buildId;
    }

    public Properties getBuildProperties() {
        return _buildProperties;
    }
}
