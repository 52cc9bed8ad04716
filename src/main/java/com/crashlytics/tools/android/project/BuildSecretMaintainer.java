package com.crashlytics.tools.android.project;

import com.crashlytics.api.WebApi;

/**
 * Holds the project's API key and build secret for the calls that authenticate a build. The web
 * API and the fabric.properties builder are where a secret would be fetched and kept; no command
 * does that, so only the key and the secret are held.
 */
public class BuildSecretMaintainer {
  private final String _apiKey;
  private final String _buildSecret;

  /**
   * The key and secret are kept as given. A null secret means the project has none.
   */
  public BuildSecretMaintainer(WebApi webApi, String apiKey, String buildSecret,
      FabricPropertiesBuilder fabricPropertiesBuilder) {
    _apiKey = apiKey;
    _buildSecret = buildSecret;
  }

  public String getApiKey() {
    return _apiKey;
  }

  /** The build secret, or null when the project has none. */
  public String getBuildSecret() {
    return _buildSecret;
  }
}
