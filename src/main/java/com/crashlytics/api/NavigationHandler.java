package com.crashlytics.api;

/**
 * Receives notifications when a web view navigates to a new location.
 */
public interface NavigationHandler
{
  /**
   * Called when navigation to a new location happens.
   * @param location The new location.
   */
  void onNavigate(String location);
}
