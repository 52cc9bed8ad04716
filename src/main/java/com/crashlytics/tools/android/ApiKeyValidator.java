// SKELETON: placeholder until the real class is written
package com.crashlytics.tools.android;

public final class ApiKeyValidator {
  public static boolean isOpenSourceApiKeyFormat(String key) { throw new UnsupportedOperationException(); }
  public static boolean isValidApiKeyFormat(String key) { throw new UnsupportedOperationException(); }
  public static boolean isValidBuildSecretFormat(String secret) { throw new UnsupportedOperationException(); }
  public static String transformGoogleAppIdToApiKey(String googleAppId) { throw new UnsupportedOperationException(); }
}
