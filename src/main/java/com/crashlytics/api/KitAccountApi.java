package com.crashlytics.api;

import com.crashlytics.tools.android.onboard.Kit;

public interface KitAccountApi
{
  /**
   * Creates a kit account for the given user, organization, application name and package, and
   * reports the outcome as a status.
   */
  KitAccountResponse createKitAccount(final Kit kit, final User user, final Organization organization,
                                      final String applicationName, final String packageName)
    throws AuthenticationException;
}
