/*
 * Detects a user who has a cached legacy account but no current user, and clears that cached
 * account. Both methods cast DeveloperTools.getWebApi() to RestfulWebApi, so any other
 * implementation throws ClassCastException.
 */
package com.crashlytics.tools.utils;

import com.crashlytics.api.RestfulWebApi;
import com.crashlytics.tools.android.DeveloperTools;

public class MigrationUtils {
  public static boolean isMigratedUser() {
    return DeveloperTools.getWebApi().getCurrentUser() == null && 
          ((RestfulWebApi)DeveloperTools.getWebApi())
            .getCache().loadCachedLegacyUser() != null;
  }
  
  public static void clearMigratedUserFlag() {
    ((RestfulWebApi)DeveloperTools.getWebApi())
      .getCache().deleteCachedLegacyUser();
  }
}
