/*
 * Requests a kit account for an app within an organization and reports the outcome as a
 * KitAccountResponse. createKitAccount sends the Twitter and Digits kits to a token lookup through
 * the shared WebApi. For other kits it builds a POST through requestKitAccount and reads the JSON
 * body and status code of the reply. Authentication errors become an unauthenticated response, and
 * a 409 with no JSON body becomes an existing account. I/O errors, unparseable bodies and every
 * other reply become an unknown failure.
 */
package com.crashlytics.api;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.org.apache.http.StatusLine;
import com.crashlytics.reloc.org.apache.http.client.methods.HttpPost;
import com.crashlytics.reloc.org.json.simple.JSONAware;
import com.crashlytics.tools.android.DeveloperTools;
import com.crashlytics.tools.android.onboard.Kit;
import com.crashlytics.tools.android.onboard.OnboardingConstants;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Collections;

/**
 * The Class RestfulKitAccountApi.
 */
public class RestfulKitAccountApi implements KitAccountApi {

  /** The Constant ACCOUNT_EXISTS_STATUS_CODE. */
  static final int ACCOUNT_EXISTS_STATUS_CODE = 409;

  /** The Constant V3_SDK_KITS_ACCOUNTS_PATH. */
  static final String V3_SDK_KITS_ACCOUNTS_PATH
      = "/api/v3/sdk/kits/android/%s/accounts?app_name=%s&bundle_identifier=%s&organization_name=%s";

  /** The Constant UTF_8. */
  private static final Charset UTF_8 = Charset.forName("UTF-8");

  /** The _web api. */
  private final WebApi _webApi;

  /** The _base url. */
  private final String _baseUrl;

  /** The _override email. */
  private final boolean _overrideEmail;

  /**
   * Instantiates a new restful kit account api.
   *
   */
  public RestfulKitAccountApi(WebApi webApi, String baseUrl, boolean overrideEmail) {
    _webApi = webApi;
    _baseUrl = baseUrl;
    _overrideEmail = overrideEmail;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.crashlytics.api.KitAccountApi#createKitAccount(com.crashlytics.tools.android.onboard.Kit,
   * com.crashlytics.api.User, com.crashlytics.api.Organization, java.lang.String,
   * java.lang.String)
   */
  @Override public KitAccountResponse createKitAccount(Kit kit, User currentUser,
      Organization selectedOrg, String applicationName, String packageName) {

    // These two kits get their credentials from the Twitter token lookup instead of the kit
    // accounts endpoint, so no POST is sent for them.
    if (OnboardingConstants.TWITTER_KIT.isSameArtifact(kit)
        || OnboardingConstants.DIGITS_KIT.isSameArtifact(kit)) {
      return createTwitterAccount(selectedOrg);
    }

    try {
      JSONResponse<JSONAware> requestAccountJson =
          requestKitAccount(kit, selectedOrg, applicationName, packageName);

      // A JSON body is parsed with the kit's own account key names; if parsing yields nothing,
      // control falls through to unknownFailure at the end.
      if (requestAccountJson.hasJson()) {
        Optional<KitAccount> account = KitAccount.fromJson(requestAccountJson.getJson().get().toJSONString(),
            kit.getAccountKeyNames());
        if (account.isPresent()) {
          return KitAccountResponse.accountCreated(account.get());
        }
      } else if (ACCOUNT_EXISTS_STATUS_CODE == requestAccountJson.getStatusLine().get().getStatusCode()) {
        return KitAccountResponse.accountExisted();
      }
    } catch (IOException e) {
      DeveloperTools.logW("Crashlytics was unable to parse Account token. ", e);
    } catch (AuthenticationException e) {
      return KitAccountResponse.unauthenticated();
    }

    return KitAccountResponse.unknownFailure();
  }

  /**
   * Request kit account.
   *
   * @param kit the kit
   * @param selectedOrg the selected org
   * @param applicationName the application name
   * @param packageName the package name
   * @return the JSON response
   * @throws AuthenticationException if the user is not authenticated
   * @throws IOException Signals that an I/O exception has occurred.
   */
  private JSONResponse<JSONAware> requestKitAccount(Kit kit, Organization selectedOrg,
      String applicationName, String packageName) throws IOException, AuthenticationException {

    // URLEncoder turns spaces into plus signs, so an application name of My App becomes My+App in
    // the query string.
    String interpolatedPath =
        String.format(V3_SDK_KITS_ACCOUNTS_PATH, URLEncoder.encode(kit.getKitServiceId(), "UTF-8"),
            URLEncoder.encode(applicationName, "UTF-8"),
            URLEncoder.encode(packageName, "UTF-8"),
            URLEncoder.encode(selectedOrg.getName(), "UTF-8"));
    final HttpPost request = new HttpPost(_baseUrl + interpolatedPath);
    // Common headers are applied first, so the optional override header is added on top of them.
    _webApi.applyCommonHeadersTo(request);
    if (_overrideEmail) {
      request.setHeader("x-fabric-override-email", String.valueOf(true));
    }
    return _webApi.requestJSONResponse(request, Collections.<String, String>emptyMap());
  }

  /**
   * Maps a present token to a created account, an absent token to an unknown failure, and an
   * authentication error to an unauthenticated response.
   */
  private KitAccountResponse createTwitterAccount(Organization selectedOrg) {
    try {
      Optional<KitAccount> token = _webApi.getTwitterToken(selectedOrg);
      if (token.isPresent()) {
        return KitAccountResponse.accountCreated(token.get());
      }
      return KitAccountResponse.unknownFailure();
    } catch (AuthenticationException e) {
      return KitAccountResponse.unauthenticated();
    }
  }
}
