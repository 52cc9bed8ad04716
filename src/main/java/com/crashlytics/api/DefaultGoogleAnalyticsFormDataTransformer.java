package com.crashlytics.api;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.com.google.common.collect.Lists;
import com.crashlytics.reloc.org.apache.http.message.BasicNameValuePair;

import java.util.List;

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

  public List<BasicNameValuePair> transformScreenViewToFormData(GoogleAnalyticsScreenView screenView)
  {
    // The order is base fields, then the hit type, then the hit-specific fields. Optional custom
    // dimensions are sent only when present.
    List formData = createBaseFormData();
    formData.add(new BasicNameValuePair("t", "screenview"));

    formData.add(new BasicNameValuePair("cd", screenView.screenName));

    if (screenView.optionalKitName.isPresent()) {
      formData.add(new BasicNameValuePair("cd1", screenView.optionalKitName.get()));
    }

    if (screenView.optionalFeatureName.isPresent()) {
      formData.add(new BasicNameValuePair("cd2", screenView.optionalFeatureName.get()));
    }

    if (screenView.optionalOrganizationId.isPresent()) {
      formData.add(new BasicNameValuePair("cd3", screenView.optionalOrganizationId.get()));
    }

    formData.add(new BasicNameValuePair("cd4", screenView.platform));
    return formData;
  }

  public List<BasicNameValuePair> transformEventToFormData(GoogleAnalyticsEvent event)
  {
    List formData = createBaseFormData();
    formData.add(new BasicNameValuePair("t", "event"));

    formData.add(new BasicNameValuePair("ec", event.category));

    formData.add(new BasicNameValuePair("ea", event.action));

    if (event.optionalLabel.isPresent()) {
      formData.add(new BasicNameValuePair("el", event.optionalLabel.get()));
    }

    // The builder keeps this non-negative.
    if (event.optionalValue.isPresent()) {
      formData.add(new BasicNameValuePair("ev", event.optionalValue.get().toString()));
    }

    if (event.optionalKitName.isPresent()) {
      formData.add(new BasicNameValuePair("cd1", event.optionalKitName.get()));
    }

    if (event.optionalFeatureName.isPresent()) {
      formData.add(new BasicNameValuePair("cd2", event.optionalFeatureName.get()));
    }

    if (event.optionalOrganizationId.isPresent()) {
      formData.add(new BasicNameValuePair("cd3", event.optionalOrganizationId.get()));
    }

    formData.add(new BasicNameValuePair("cd4", event.platform));
    return formData;
  }

  private List<BasicNameValuePair> createBaseFormData()
  {
    List formData = Lists.newArrayList();

    // Every hit carries aip=1, so the IP is anonymized.
    formData.add(new BasicNameValuePair("aip", "1"));

    formData.add(new BasicNameValuePair("ds", "app"));

    formData.add(new BasicNameValuePair("an", "Fabric Android Plugin"));

    formData.add(new BasicNameValuePair("av", this._appVersion));

    formData.add(new BasicNameValuePair("v", "1"));

    formData.add(new BasicNameValuePair("tid", "UA-XXXXXXXX-XX"));

    formData.add(new BasicNameValuePair("cid", this._installationId));

    // "uid" is sent only when the provider has a current user.
    Optional userId = this._currentUserIdProvider.getOptionalCurrentUserId();
    if (userId.isPresent()) {
      formData.add(new BasicNameValuePair("uid", (String)userId.get()));
    }

    return formData;
  }
}
