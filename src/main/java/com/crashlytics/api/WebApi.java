package com.crashlytics.api;

import com.crashlytics.api.ota.ReleaseNotes;
import com.crashlytics.reloc.org.apache.http.HttpMessage;
import com.crashlytics.reloc.org.apache.http.client.methods.HttpPost;
import com.crashlytics.reloc.org.json.simple.JSONAware;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * The vendor's web API as the tool uses it. Every request carries the tool id, version, operating
 * system and user agent set here. Calls that answer a boolean return false when the server turns
 * the request down, and throw IOException when it can't be reached.
 */
public interface WebApi {

  /** Reports the bytes of an upload sent so far, out of its total. */
  interface UploadProgressListener {
    /**
     * bytesWritten counts up towards bytesTotal; a negative bytesTotal means the total is unknown.
     */
    void bytesWritten(long bytesTotal, long bytesWritten);
  }

  /** The change made to the testers' access to a release. */
  enum AccessChange { ENABLE }

  /**
   * The root the API paths are appended to. The paths start with a slash, so this should not end
   * with one.
   */
  String getBaseApiUrl();

  String getCodeMappingApiUrl();

  /**
   * A null value, here and in the next three setters, leaves the header out.
   */
  void setToolId(String toolId);

  void setToolVersion(String toolVersion);

  void setOperatingSystem(String operatingSystem);

  void setUserAgent(String userAgent);

  /** Sets the headers every request carries: tool, system, user agent and the signed-in user's token. */
  void applyCommonHeadersTo(HttpMessage request);

  /**
   * Posts params as a form (when there are any) and answers the JSON body of a successful (2xx)
   * answer, or the status line when the answer is another or holds no JSON.
   */
  <T extends JSONAware> JSONResponse<T> requestJSONResponse(HttpPost request, Map<String, String> params)
      throws IOException, AuthenticationException;

  /** Posts file as the multipart part fileParam, beside the fields, for the app of apiKey. */
  boolean sendFile(URL url, File file, String contentType, String fileParam, Map<String, String> fields,
      String apiKey) throws IOException;

  /** The signed-in user, or null when nobody signed in. */
  User getCurrentUser();

  /** Signs in; answers the user, or null when the server refuses the email and password. */
  User authenticateUser(String email, String password) throws IOException;

  /** The signed-in user's organizations; with forceRefresh false a cached list may answer. */
  List<Organization> getOrgs(boolean forceRefresh) throws IOException, AuthenticationException;

  /**
   * Goes with the API key and build secret and needs no signed-in user.
   */
  boolean setBuildServerReleaseNotes(String apiKey, String apiSecret, String packageName,
      String instanceIdentifier, String displayVersion, String buildVersion, ReleaseNotes notes)
      throws IOException, AuthenticationException;

  /**
   * Needs a signed-in user, else AuthenticationException is thrown before anything is sent.
   */
  boolean setReleaseNotes(String apiKey, String packageName, String instanceIdentifier,
      String displayVersion, String buildVersion, ReleaseNotes notes)
      throws IOException, AuthenticationException;

  /**
   * Like updateAccess, but it goes with key and secret instead of a sign-in.
   */
  boolean updateBuildServerAccess(String apiKey, String apiSecret, String packageName,
      String instanceIdentifier, String displayVersion, String buildVersion, List<String> emails,
      List<String> testerIds, List<String> groupIds, AccessChange change, boolean sendNotifications)
      throws IOException, AuthenticationException;

  /**
   * emails, testerIds and groupIds may be empty but not null. Needs a signed-in user.
   */
  boolean updateAccess(String apiKey, String packageName, String instanceIdentifier,
      String displayVersion, String buildVersion, List<String> emails, List<String> testerIds,
      List<String> groupIds, AccessChange change, boolean sendNotifications)
      throws IOException, AuthenticationException;

  /** Uploads the APK of release with the build-server key and secret. */
  boolean createDistribution(String apiKey, String apiSecret, AppRelease release, DistributionData data,
      boolean sendNotifications, UploadProgressListener listener) throws IOException, AuthenticationException;
}
