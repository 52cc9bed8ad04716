/*
 * Sends each web API call as an HTTP request and reads the answer through one of three handlers.
 * JSON_OR_STATUS serves getJSON and the form post OAuthClient makes; SUCCEEDED serves sendFile;
 * SUCCEEDED_OR_ERROR serves postJSON and createDistribution. Every request gets the common
 * headers, and app-level posts add the API key and, when given, the build secret. execute then
 * picks proxy settings by URL scheme and runs the request on a fresh client. authenticateUser
 * fills the shared sign-in state (_token, _currentUser, _orgs) that applyCommonHeadersTo and
 * checkSignedIn read, so the signed-in variants work only once a token is stored; the build-server
 * variants send the secret and skip that check.
 */
package com.crashlytics.api;

import com.crashlytics.api.net.auth.OAuthClient;
import com.crashlytics.api.net.proxy.ProtocolScheme;
import com.crashlytics.api.net.proxy.ProxyFactory;
import com.crashlytics.api.net.proxy.ProxySettings;
import com.crashlytics.api.ota.DadsApiException;
import com.crashlytics.api.ota.ReleaseNotes;
import com.crashlytics.reloc.org.apache.http.Consts;
import com.crashlytics.reloc.org.apache.http.HttpEntity;
import com.crashlytics.reloc.org.apache.http.HttpMessage;
import com.crashlytics.reloc.org.apache.http.HttpResponse;
import com.crashlytics.reloc.org.apache.http.NameValuePair;
import com.crashlytics.reloc.org.apache.http.StatusLine;
import com.crashlytics.reloc.org.apache.http.client.HttpClient;
import com.crashlytics.reloc.org.apache.http.client.ResponseHandler;
import com.crashlytics.reloc.org.apache.http.client.entity.UrlEncodedFormEntity;
import com.crashlytics.reloc.org.apache.http.client.methods.HttpGet;
import com.crashlytics.reloc.org.apache.http.client.methods.HttpPost;
import com.crashlytics.reloc.org.apache.http.client.methods.HttpRequestBase;
import com.crashlytics.reloc.org.apache.http.client.utils.HttpClientUtils;
import com.crashlytics.reloc.org.apache.http.entity.ContentType;
import com.crashlytics.reloc.org.apache.http.entity.StringEntity;
import com.crashlytics.reloc.org.apache.http.entity.mime.MultipartEntityBuilder;
import com.crashlytics.reloc.org.apache.http.message.BasicNameValuePair;
import com.crashlytics.reloc.org.apache.http.util.EntityUtils;
import com.crashlytics.reloc.org.json.simple.JSONArray;
import com.crashlytics.reloc.org.json.simple.JSONAware;
import com.crashlytics.reloc.org.json.simple.JSONObject;
import com.crashlytics.reloc.org.json.simple.JSONValue;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The web API over HTTP, with the paths and headers of every call below. Proxies come from the
 * ProxyFactory for each request, so nothing is read or sent before the first call. Users sign in
 * with OAuth's password grant; the user signed in here then makes the calls that need one.
 */
public class RestfulWebApi implements WebApi {

  /** How the instance is used: NONE for build-server calls, OAUTH for a user signing in. */
  public enum AuthType { NONE, LEGACY, OAUTH }

  /**
   * appPost sets the API key on every app-level POST, while the build secret goes out only when
   * one is passed, which is what tells the build-server variants apart from the signed-in ones.
   */
  public static final String API_KEY_HEADER = "X-Api-Key";
  public static final String BUILD_SECRET_HEADER = "X-Build-Secret";
  /** Under the base URL; %s is the package name. Form fields build_id and, when given, details. */
  public static final String BUILD_EVENTS_PATH = "/api/v3/platforms/android/apps/%s/build_events";
  /** Under the base URL. */
  static final String OAUTH_TOKEN_PATH = "/oauth/token";
  /**
   * authenticateUser reads the current user right after the token arrives, so that request already
   * carries the new bearer token; getOrgs reads the organizations path.
   */
  static final String CURRENT_USER_PATH = "/api/v3/users/me";
  static final String ORGANIZATIONS_PATH = "/api/v3/organizations";
  /** Under the base URL; %s are the package name and the instance identifier. */
  static final String RELEASE_NOTES_PATH = "/api/v3/platforms/android/apps/%s/releases/%s/release_notes";
  /**
   * Takes the same two %s as the release notes path and is filled in by releaseUrl.
   */
  static final String ACCESS_PATH = "/api/v3/platforms/android/apps/%s/releases/%s/access";
  /** Under the distribution-uploads URL; %s is the package name. */
  static final String DISTRIBUTIONS_PATH = "/api/v3/platforms/android/apps/%s/distributions";
  /**
   * The multipart part name createDistribution gives the APK, sent with the Android package
   * content type below.
   */
  static final String DISTRIBUTION_FILE_PARAM = "distribution[file]";
  static final String APK_CONTENT_TYPE = "application/vnd.android.package-archive";
  /**
   * applyCommonHeadersTo sends these three headers only for values that were set; a null setter
   * argument leaves the header out.
   */
  static final String TOOL_ID_HEADER = "X-Tool-Id";
  static final String TOOL_VERSION_HEADER = "X-Tool-Version";
  static final String OPERATING_SYSTEM_HEADER = "X-Operating-System";

  /** The JSON body of a 2xx answer, else the status line. */
  private static final ResponseHandler<JSONResponse<JSONAware>> JSON_OR_STATUS =
      new ResponseHandler<JSONResponse<JSONAware>>() {
        @Override
        public JSONResponse<JSONAware> handleResponse(HttpResponse response) throws IOException {
          // The body is read, as UTF-8, only for a 2xx answer that has an entity; anything else
          // goes straight to the status line.
          HttpEntity entity = response.getEntity();
          Object json = isSuccess(response) && entity != null
              ? JSONValue.parse(EntityUtils.toString(entity, Consts.UTF_8)) : null;
          // A 2xx body that parses to something other than an object or array still yields the
          // status line. json-simple gives null for unparseable text, and a Long for "42", so a
          // 200 with body "42" answers status 200 without JSON.
          return json instanceof JSONAware
              ? JSONResponse.create((JSONAware) json) : JSONResponse.<JSONAware>create(response.getStatusLine());
        }
      };

  /** True for a 2xx answer. */
  private static final ResponseHandler<Boolean> SUCCEEDED = new ResponseHandler<Boolean>() {
    @Override
    public Boolean handleResponse(HttpResponse response) {
      // Only the status decides; the body is never read.
      return isSuccess(response);
    }
  };

  /** True for a 2xx answer; else a DadsApiException with the body's error message, or false. */
  private static final ResponseHandler<Boolean> SUCCEEDED_OR_ERROR = new ResponseHandler<Boolean>() {
    @Override
    public Boolean handleResponse(HttpResponse response) throws IOException {
      // A non-2xx answer with no entity returns false directly, since there is no body to carry an
      // error message.
      if (isSuccess(response) || response.getEntity() == null) {
        return isSuccess(response);
      }
      return DadsApiException.throwDadsApiExceptionOrReturn(false, response);
    }
  };

  /**
   * The base URL serves sign-in, the user, organizations, release notes and access. Only
   * createDistribution uses the upload URL, and the code-mapping URL is only handed out by its
   * getter.
   */
  private final String _baseApiUrl;
  private final String _codeMappingApiUrl;
  private final String _distributionUploadsApiUrl;
  private final ProxyFactory _proxyFactory;
  /**
   * Optional header values; null means the header is left out.
   */
  private String _toolId;
  private String _toolVersion;
  private String _operatingSystem;
  private String _userAgent;
  /**
   * Set by authenticateUser and reset to null when the token request or the user lookup fails.
   * While it is non-null, checkSignedIn passes and every request built here carries it as a bearer
   * token.
   */
  private OAuthClient.Token _token;
  /**
   * The user and the organization cache both belong to the current token, and authenticateUser
   * resets them before anything else.
   */
  private User _currentUser;
  private List<Organization> _orgs;

  /**
   * Only stores its arguments; proxy settings are looked up per request in execute, so
   * construction does no network work.
   */
  public RestfulWebApi(String baseApiUrl, String codeMappingApiUrl, String distributionUploadsApiUrl,
      AuthType authType, ProxyFactory proxyFactory) {
    _baseApiUrl = baseApiUrl;
    _codeMappingApiUrl = codeMappingApiUrl;
    _distributionUploadsApiUrl = distributionUploadsApiUrl;
    _proxyFactory = proxyFactory;
  }

  @Override
  public String getBaseApiUrl() {
    return _baseApiUrl;
  }

  @Override
  public String getCodeMappingApiUrl() {
    return _codeMappingApiUrl;
  }

  @Override
  public void setToolId(String toolId) {
    _toolId = toolId;
  }

  @Override
  public void setToolVersion(String toolVersion) {
    _toolVersion = toolVersion;
  }

  @Override
  public void setOperatingSystem(String operatingSystem) {
    _operatingSystem = operatingSystem;
  }

  @Override
  public void setUserAgent(String userAgent) {
    _userAgent = userAgent;
  }

  @Override
  public void applyCommonHeadersTo(HttpMessage request) {
    setHeaderIfGiven(request, "User-Agent", _userAgent);
    setHeaderIfGiven(request, TOOL_ID_HEADER, _toolId);
    setHeaderIfGiven(request, TOOL_VERSION_HEADER, _toolVersion);
    setHeaderIfGiven(request, OPERATING_SYSTEM_HEADER, _operatingSystem);
    // Added on every request while a token is held, so build-server calls made after a sign-in
    // carry it too.
    if (_token != null) {
      request.setHeader("Authorization", "Bearer " + _token.getAccessToken());
    }
  }

  /** Posts params as a form, when there are any; see WebApi. */
  @Override
  @SuppressWarnings("unchecked")
  public <T extends JSONAware> JSONResponse<T> requestJSONResponse(HttpPost request, Map<String, String> params)
      throws IOException {
    // With no params no entity is set, so the request goes out with whatever entity it already
    // had. Form fields follow the map's iteration order.
    if (!params.isEmpty()) {
      List<NameValuePair> form = new ArrayList<NameValuePair>();
      for (Map.Entry<String, String> param : params.entrySet()) {
        form.add(new BasicNameValuePair(param.getKey(), param.getValue()));
      }
      request.setEntity(new UrlEncodedFormEntity(form, Consts.UTF_8));
    }
    // The cast is unchecked: the caller picks T, so a body of the other JSON kind fails only where
    // the caller uses it as T.
    return (JSONResponse<T>) execute(request, JSON_OR_STATUS);
  }

  @Override
  public boolean sendFile(URL url, File file, String contentType, String fileParam, Map<String, String> fields,
      String apiKey) throws IOException {
    // No build secret, and SUCCEEDED reports any non-2xx answer as false without reading its body.
    HttpPost post = appPost(url.toString(), apiKey, null);
    post.setEntity(multipart(fields, fileParam, file, contentType));
    return execute(post, SUCCEEDED);
  }

  @Override
  public User getCurrentUser() {
    return _currentUser;
  }

  @Override
  public User authenticateUser(String email, String password) throws IOException {
    // Clearing first means a refused sign-in leaves nobody signed in rather than the previous
    // user.
    _currentUser = null;
    _orgs = null;
    _token = new OAuthClient(this, _baseApiUrl + OAUTH_TOKEN_PATH).requestToken(email, password);
    // Refused credentials give null; other sign-in failures arrive from OAuthClient as IOException
    // and propagate.
    if (_token == null) {
      return null;
    }
    JSONObject user;
    try {
      user = (JSONObject) getJSON(_baseApiUrl + CURRENT_USER_PATH);
    } catch (AuthenticationException e) {
      _token = null;
      return null;
    }
    // As the web API names a user's addresses: the email is the primary identity of service "email".
    String userEmail = null;
    for (Object identity : (JSONArray) user.get("identities")) {
      JSONObject identityJson = (JSONObject) identity;
      if ("email".equalsIgnoreCase((String) identityJson.get("service")) && Boolean.TRUE.equals(identityJson.get("primary"))) {
        userEmail = (String) identityJson.get("token");
        break;
      }
    }
    // sdk_account counts only as JSON true; missing or any other value gives false. If User.create
    // answers null, the token is dropped as well.
    _currentUser = User.create((String) user.get("id"), userEmail, (String) user.get("name"), _token,
        Boolean.TRUE.equals(user.get("sdk_account")));
    if (_currentUser == null) {
      _token = null;
    }
    return _currentUser;
  }

  @Override
  public List<Organization> getOrgs(boolean forceRefresh) throws IOException, AuthenticationException {
    checkSignedIn();
    // The cache is replaced only after the whole list is read, so a failing refresh keeps the
    // previous list.
    if (forceRefresh || _orgs == null) {
      List<Organization> orgs = new ArrayList<Organization>();
      for (Object org : (JSONArray) getJSON(_baseApiUrl + ORGANIZATIONS_PATH)) {
        orgs.add(new Organization((JSONObject) org));
      }
      _orgs = orgs;
    }
    return _orgs;
  }

  @Override
  public boolean setBuildServerReleaseNotes(String apiKey, String apiSecret, String packageName,
      String instanceIdentifier, String displayVersion, String buildVersion, ReleaseNotes notes)
      throws IOException {
    // The build-server variant: the API key plus the secret, with no sign-in check.
    return postJSON(appPost(releaseUrl(RELEASE_NOTES_PATH, packageName, instanceIdentifier), apiKey, apiSecret),
        releaseNotesJson(displayVersion, buildVersion, notes));
  }

  @Override
  public boolean setReleaseNotes(String apiKey, String packageName, String instanceIdentifier,
      String displayVersion, String buildVersion, ReleaseNotes notes) throws IOException, AuthenticationException {
    // The signed-in variant sends no secret and relies on the bearer token, so it fails before any
    // request when no token is held.
    checkSignedIn();
    return postJSON(appPost(releaseUrl(RELEASE_NOTES_PATH, packageName, instanceIdentifier), apiKey, null),
        releaseNotesJson(displayVersion, buildVersion, notes));
  }

  @Override
  public boolean updateBuildServerAccess(String apiKey, String apiSecret, String packageName,
      String instanceIdentifier, String displayVersion, String buildVersion, List<String> emails,
      List<String> testerIds, List<String> groupIds, AccessChange change, boolean sendNotifications)
      throws IOException {
    // Same pair as release notes: the secret here, checkSignedIn and no secret in updateAccess.
    return postJSON(appPost(releaseUrl(ACCESS_PATH, packageName, instanceIdentifier), apiKey, apiSecret),
        accessJson(displayVersion, buildVersion, emails, testerIds, groupIds, change, sendNotifications));
  }

  @Override
  public boolean updateAccess(String apiKey, String packageName, String instanceIdentifier,
      String displayVersion, String buildVersion, List<String> emails, List<String> testerIds,
      List<String> groupIds, AccessChange change, boolean sendNotifications)
      throws IOException, AuthenticationException {
    checkSignedIn();
    return postJSON(appPost(releaseUrl(ACCESS_PATH, packageName, instanceIdentifier), apiKey, null),
        accessJson(displayVersion, buildVersion, emails, testerIds, groupIds, change, sendNotifications));
  }

  @Override
  public boolean createDistribution(String apiKey, String apiSecret, AppRelease release, DistributionData data,
      boolean sendNotifications, final UploadProgressListener listener) throws IOException {
    // The only request built on the upload URL; the package name fills DISTRIBUTIONS_PATH.
    HttpPost post = appPost(_distributionUploadsApiUrl + String.format(DISTRIBUTIONS_PATH, release.packageName),
        apiKey, apiSecret);
    // LinkedHashMap keeps the part order below. A null value, such as a missing app name, is
    // dropped by multipart rather than sent empty.
    Map<String, String> fields = new LinkedHashMap<String, String>();
    fields.put("app_name", release.appName);
    fields.put("instance_identifier", release.instanceIdentifier);
    fields.put("display_version", release.displayVersion);
    fields.put("build_version", release.buildVersion);
    // Epoch seconds as decimal text, e.g. 1500000000 becomes "1500000000".
    fields.put("built_at", String.valueOf(data.builtAtEpochSeconds));
    fields.put("send_notifications", String.valueOf(sendNotifications));
    final HttpEntity entity = multipart(fields, DISTRIBUTION_FILE_PARAM, data.file, APK_CONTENT_TYPE);
    // The wrapper reports bytes written, and each report is passed on with the inner entity's
    // content length as the total. listener must therefore be non-null whenever bytes are
    // reported.
    post.setEntity(new ProgressReportingHttpEntity(entity, new ProgressReportingHttpEntity.ProgressListener() {
      @Override
      public void bytesWritten(long bytesWritten) {
        listener.bytesWritten(entity.getContentLength(), bytesWritten);
      }
    }));
    return execute(post, SUCCEEDED_OR_ERROR);
  }

  //--- Requests ----------------------------------------------------------------

  private <T> T execute(HttpRequestBase request, ResponseHandler<T> handler) throws IOException {
    // Proxy settings follow the request URI's scheme, and a new client is built for every call.
    // The handler runs inside client.execute, and the finally block closes the client quietly even
    // when the handler throws, so no connection is reused between calls.
    ProxySettings proxySettings = _proxyFactory.create(ProtocolScheme.getType(request.getURI()));
    request.setConfig(proxySettings.getConfig());
    HttpClient client = proxySettings.createClient();
    try {
      return client.execute(request, handler);
    } finally {
      HttpClientUtils.closeQuietly(client);
    }
  }

  /** The JSON at url; AuthenticationException when the server refuses the user. */
  private JSONAware getJSON(String url) throws IOException, AuthenticationException {
    HttpGet get = new HttpGet(url);
    applyCommonHeadersTo(get);
    JSONResponse<JSONAware> response = execute(get, JSON_OR_STATUS);
    // A non-2xx answer, or a 2xx answer without object or array JSON, falls through to the status
    // checks below.
    if (response.hasJson()) {
      return response.getJson().get();
    }
    StatusLine status = response.getStatusLine().get();
    // 401 and 403 mean the user was refused; any other status, including a 200 whose body was not
    // JSON, becomes an IOException naming the URL.
    if (status.getStatusCode() == 401 || status.getStatusCode() == 403) {
      throw new AuthenticationException("Crashlytics refused the user: " + status);
    }
    throw new IOException("Crashlytics could not read " + url + ": " + status);
  }

  /** A POST with the common headers and the app's API key, and the build secret when given. */
  private HttpPost appPost(String url, String apiKey, String buildSecret) {
    HttpPost post = new HttpPost(url);
    applyCommonHeadersTo(post);
    post.setHeader(API_KEY_HEADER, apiKey);
    setHeaderIfGiven(post, BUILD_SECRET_HEADER, buildSecret);
    return post;
  }

  private boolean postJSON(HttpPost post, JSONObject body) throws IOException {
    post.setEntity(new StringEntity(body.toJSONString(), ContentType.APPLICATION_JSON));
    return execute(post, SUCCEEDED_OR_ERROR);
  }

  /** The fields as text parts (null values left out) and the file under its own name. */
  private static HttpEntity multipart(Map<String, String> fields, String fileParam, File file, String contentType) {
    // Text parts are sent as UTF-8 plain text. The file part is named fileParam, takes
    // file.getName() as its filename and uses contentType without a charset.
    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
    ContentType text = ContentType.create("text/plain", Consts.UTF_8);
    for (Map.Entry<String, String> field : fields.entrySet()) {
      if (field.getValue() != null) {
        builder.addTextBody(field.getKey(), field.getValue(), text);
      }
    }
    return builder.addBinaryBody(fileParam, file, ContentType.create(contentType), file.getName()).build();
  }

  private String releaseUrl(String path, String packageName, String instanceIdentifier) {
    // E.g. package "com.example.app" and identifier "abc" on RELEASE_NOTES_PATH append
    // /api/v3/platforms/android/apps/com.example.app/releases/abc/release_notes to the base URL.
    return _baseApiUrl + String.format(path, packageName, instanceIdentifier);
  }

  @SuppressWarnings("unchecked")
  private static JSONObject releaseNotesJson(String displayVersion, String buildVersion, ReleaseNotes notes) {
    JSONObject notesJson = new JSONObject();
    // Locale.US keeps the lower-casing from changing with the default locale, as a Turkish locale
    // would with the letter I.
    notesJson.put("format", notes.getFormat().name().toLowerCase(Locale.US));
    notesJson.put("body", notes.getBody());
    JSONObject json = versionJson(displayVersion, buildVersion);
    json.put("release_notes", notesJson);
    return json;
  }

  @SuppressWarnings("unchecked")
  private static JSONObject accessJson(String displayVersion, String buildVersion, List<String> emails,
      List<String> testerIds, List<String> groupIds, AccessChange change, boolean sendNotifications) {
    JSONObject json = versionJson(displayVersion, buildVersion);
    json.put("emails", toJSONArray(emails));
    json.put("tester_ids", toJSONArray(testerIds));
    json.put("group_ids", toJSONArray(groupIds));
    // AccessChange.ENABLE is sent as "enable".
    json.put("change", change.name().toLowerCase(Locale.US));
    // Sent as a JSON boolean here, whereas createDistribution sends the same flag as the text
    // "true" or "false".
    json.put("send_notifications", sendNotifications);
    return json;
  }

  @SuppressWarnings("unchecked")
  private static JSONObject versionJson(String displayVersion, String buildVersion) {
    JSONObject json = new JSONObject();
    json.put("display_version", displayVersion);
    json.put("build_version", buildVersion);
    return json;
  }

  @SuppressWarnings("unchecked")
  private static JSONArray toJSONArray(List<String> values) {
    JSONArray array = new JSONArray();
    // Values keep the list's order.
    array.addAll(values);
    return array;
  }

  private void checkSignedIn() throws AuthenticationException {
    // Only the presence of a token is checked, not its age or validity; the server decides that.
    if (_token == null) {
      throw new AuthenticationException("Sign in to Crashlytics first.");
    }
  }

  private static void setHeaderIfGiven(HttpMessage request, String name, String value) {
    if (value != null) {
      request.setHeader(name, value);
    }
  }

  private static boolean isSuccess(HttpResponse response) {
    int status = response.getStatusLine().getStatusCode();
    // E.g. 204 counts as success, while 302 and 404 do not.
    return status >= 200 && status < 300;
  }
}
