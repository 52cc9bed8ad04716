/*
 * Sends one POST per call to the web API's base URL followed by the build-events path, with the
 * package name filled in. The web API's common headers are applied first, then the key and secret
 * headers, and the body carries build_id and, when given, details. The reply comes back through
 * WebApi.requestJSONResponse; a JSON reply counts as sent, and anything else logs the status line.
 */
package com.crashlytics.tools.android.project;

import com.crashlytics.api.JSONResponse;
import com.crashlytics.api.RestfulWebApi;
import com.crashlytics.api.WebApi;
import com.crashlytics.reloc.org.apache.http.client.methods.HttpPost;
import com.crashlytics.reloc.org.json.simple.JSONAware;
import com.crashlytics.tools.android.DeveloperTools;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the web API of a build: its build id and, when given, details, for the project's package,
 * authenticated with the API key and the build secret when there is one. A failure is only logged.
 */
public class BuildEventNotifier {
  private final WebApi _webApi;
  private final AndroidProject _project;
  private final BuildSecretMaintainer _buildSecretMaintainer;

  public BuildEventNotifier(WebApi webApi, AndroidProject project, BuildSecretMaintainer buildSecretMaintainer) {
    _webApi = webApi;
    _project = project;
    _buildSecretMaintainer = buildSecretMaintainer;
  }

  public void notifyBuildEvent(String buildId, String details) {
    try {
      final HttpPost request = new HttpPost(_webApi.getBaseApiUrl()
          + String.format(RestfulWebApi.BUILD_EVENTS_PATH, _project.getPackageName()));
      _webApi.applyCommonHeadersTo(request);
      // The key comes from the secret maintainer, not from the project.
      request.setHeader(RestfulWebApi.API_KEY_HEADER, _buildSecretMaintainer.getApiKey());
      if (_buildSecretMaintainer.getBuildSecret() != null) {
        request.setHeader(RestfulWebApi.BUILD_SECRET_HEADER, _buildSecretMaintainer.getBuildSecret());
      }

      final Map<String, String> params = new HashMap<String, String>();
      params.put("build_id", buildId);
      if (details != null) {
        params.put("details", details);
      }

      final JSONResponse<JSONAware> response = _webApi.requestJSONResponse(request, params);
      if (response.hasJson()) {
        DeveloperTools.logD("Build event sent for build id " + buildId);
      } else {
        // getStatusLine returns an Optional; when it is absent, get throws, and the catch below
        // logs the general message instead.
        DeveloperTools.logW("Crashlytics could not send the build event: " + response.getStatusLine().get(), null);
      }
    } catch (Exception e) {
      // Any Exception, from building the request to reading the reply, ends here as a warning, so
      // the method returns normally.
      DeveloperTools.logW("Crashlytics could not send the build event.", e);
    }
  }
}
