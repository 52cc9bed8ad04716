/*
 * Category name strings for analytics events; the class only holds these constants.
 */
package com.crashlytics.api;

public class GoogleAnalyticsEventCategory
{
  public static final String APPWINDOW_CATEGORY = "AppWindow";
  public static final String KIT_FEATURE_CATEGORY = "Kit Feature";
  public static final String KIT_INSTALL_CATEGORY = "Kit Install";
  public static final String LOGIN_CATEGORY = "Login";

  /**
   * Private constructor, so the class is never instantiated.
   */
  private GoogleAnalyticsEventCategory()
  {
  }
}
