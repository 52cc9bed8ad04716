/*
 * Records analytics screen views and events.
 */
package com.crashlytics.api;

public abstract interface GoogleAnalyticsApi
{
  public abstract void recordScreenView(GoogleAnalyticsScreenView screenView);

  public abstract void recordEvent(GoogleAnalyticsEvent event);
}
