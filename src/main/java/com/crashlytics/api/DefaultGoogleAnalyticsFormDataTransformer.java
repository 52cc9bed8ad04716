/*
 * Turns screen views and events into ordered lists of analytics form fields. Each list starts with
 * a shared base: anonymize-IP flag, data source, app name and version, protocol version, tracking
 * id, and the installation id as client id. The user id is added only when the provider has one.
 * The hit type and the hit-specific fields follow, and optional values are added only when
 * present. The platform string always goes last. The installation id and app version are fixed at
 * construction; the user id is fetched again for every hit.
 */
package com.crashlytics.api;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.com.google.common.collect.Lists;
import com.crashlytics.reloc.org.apache.http.message.BasicNameValuePair;

import java.util.List;

import static com.crashlytics.api.GoogleAnalyticsConstants.*;

public class DefaultGoogleAnalyticsFormDataTransformer
  implements GoogleAnalyticsFormDataTransformer
{
  private final CurrentUserIdProvider _currentUserIdProvider;
  private final String _installationId;
  private final String _appVersion;

  public DefaultGoogleAnalyticsFormDataTransformer(CurrentUserIdProvider currentUserIdProvider, String installationId, String appVersion)
  {
    this._currentUserIdProvider = currentUserIdProvider;
    this._installationId = installationId;
    this._appVersion = appVersion;
  }

  /**
   * Yields base fields, then t=screenview, cd=screen name, then kit, feature and organization only
   * if present, then platform.
   */
  public List<BasicNameValuePair> transformScreenViewToFormData(GoogleAnalyticsScreenView screenView)
  {
    List<BasicNameValuePair> formData = createBaseFormData();
    formData.add(new BasicNameValuePair(HIT_TYPE_KEY, HIT_TYPE_SCREENVIEW));

    formData.add(new BasicNameValuePair(SCREENVIEW_SCREEN_NAME_KEY, screenView.screenName));

    // An absent optional is left out entirely rather than sent as an empty value, and the same
    // holds for every optional field below.
    if (screenView.optionalKitName.isPresent()) {
      formData.add(new BasicNameValuePair(KIT_NAME_KEY, screenView.optionalKitName.get()));
    }

    if (screenView.optionalFeatureName.isPresent()) {
      formData.add(new BasicNameValuePair(FEATURE_NAME_KEY, screenView.optionalFeatureName.get()));
    }

    if (screenView.optionalOrganizationId.isPresent()) {
      formData.add(new BasicNameValuePair(ORGANIZATION_ID_KEY, screenView.optionalOrganizationId.get()));
    }

    formData.add(new BasicNameValuePair(PLATFORM_KEY, screenView.platform));
    return formData;
  }

  /**
   * Yields base fields, then t=event, ec, ea, then label, value, kit, feature and organization
   * only if present, then platform.
   */
  public List<BasicNameValuePair> transformEventToFormData(GoogleAnalyticsEvent event)
  {
    List<BasicNameValuePair> formData = createBaseFormData();
    formData.add(new BasicNameValuePair(HIT_TYPE_KEY, HIT_TYPE_EVENT));

    formData.add(new BasicNameValuePair(EVENT_CATEGORY_KEY, event.category));

    formData.add(new BasicNameValuePair(EVENT_ACTION_KEY, event.action));

    if (event.optionalLabel.isPresent()) {
      formData.add(new BasicNameValuePair(EVENT_LABEL_KEY, event.optionalLabel.get()));
    }

    if (event.optionalValue.isPresent()) {
      // The Integer is sent as its decimal text, so a value of 5 becomes ev=5.
      formData.add(new BasicNameValuePair(EVENT_VALUE_KEY, event.optionalValue.get().toString()));
    }

    if (event.optionalKitName.isPresent()) {
      formData.add(new BasicNameValuePair(KIT_NAME_KEY, event.optionalKitName.get()));
    }

    if (event.optionalFeatureName.isPresent()) {
      formData.add(new BasicNameValuePair(FEATURE_NAME_KEY, event.optionalFeatureName.get()));
    }

    if (event.optionalOrganizationId.isPresent()) {
      formData.add(new BasicNameValuePair(ORGANIZATION_ID_KEY, event.optionalOrganizationId.get()));
    }

    formData.add(new BasicNameValuePair(PLATFORM_KEY, event.platform));
    return formData;
  }

  /**
   * Builds a new mutable list on each call, so callers can append their hit fields without
   * affecting other hits.
   */
  private List<BasicNameValuePair> createBaseFormData()
  {
    List<BasicNameValuePair> formData = Lists.newArrayList();

    formData.add(new BasicNameValuePair(ANONYMIZE_IP_KEY, ANONYMIZE_IP_TRUE));

    formData.add(new BasicNameValuePair(DATA_SOURCE_KEY, DATA_SOURCE_APP));

    formData.add(new BasicNameValuePair(APP_NAME_KEY, APP_NAME));

    formData.add(new BasicNameValuePair(APP_VERSION_KEY, this._appVersion));

    formData.add(new BasicNameValuePair(API_VERSION_KEY, API_VERSION));

    formData.add(new BasicNameValuePair(TRACKING_ID_KEY, FABRIC_ANDROID_PLUGIN_TRACKING_ID));

    formData.add(new BasicNameValuePair(CLIENT_ID_KEY, this._installationId));

    // Queried on each hit, so a user who signs in later is reported from the next hit on.
    Optional<String> userId = this._currentUserIdProvider.getOptionalCurrentUserId();
    if (userId.isPresent()) {
      formData.add(new BasicNameValuePair(USER_ID_KEY, userId.get()));
    }

    return formData;
  }
}
