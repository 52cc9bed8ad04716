/*
 * Converts a screen view or event into the name-value pairs posted as form data.
 */
package com.crashlytics.api;

import com.crashlytics.reloc.org.apache.http.message.BasicNameValuePair;

import java.util.List;

public abstract interface GoogleAnalyticsFormDataTransformer
{
  public abstract List<BasicNameValuePair> transformScreenViewToFormData(GoogleAnalyticsScreenView screenView);

  public abstract List<BasicNameValuePair> transformEventToFormData(GoogleAnalyticsEvent event);
}
