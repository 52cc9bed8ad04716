package com.crashlytics.tools.android;

import com.crashlytics.reloc.com.google.common.base.Charsets;
import com.crashlytics.reloc.com.google.common.base.Strings;
import com.crashlytics.reloc.com.google.common.hash.Hashing;

import java.util.regex.Pattern;

/**
 * Key formats: an API key is 40 lower-case hex characters, a build secret 64 lower-case hex
 * characters. An empty (or absent) API key is the open-source key: the tool runs without
 * reporting to an account.
 */
public final class ApiKeyValidator {
  /**
   * matches() needs the whole string to fit, so upper-case hex or surrounding spaces fail.
   */
  private static final Pattern API_KEY_PATTERN = Pattern.compile("[0-9a-f]{40}");
  private static final Pattern BUILD_SECRET_PATTERN = Pattern.compile("[0-9a-f]{64}");

  public static boolean isOpenSourceApiKeyFormat(String apiKey) {
    // Only null and "" count here. A key of spaces fails both this check and isValidApiKeyFormat.
    return Strings.isNullOrEmpty(apiKey);
  }

  public static boolean isValidApiKeyFormat(String apiKey) {
    return apiKey != null && API_KEY_PATTERN.matcher(apiKey).matches();
  }

  public static boolean isValidBuildSecretFormat(String buildSecret) {
    return buildSecret != null && BUILD_SECRET_PATTERN.matcher(buildSecret).matches();
  }

  /**
   * A google_app_id ("1:&lt;project number&gt;:android:&lt;hex&gt;") stands for the API key that is
   * the SHA-1 of the whole id, in lower-case hex, so it has the API key format.
   */
  public static String transformGoogleAppIdToApiKey(String googleAppId) {
    // SHA-1 yields 20 bytes, printed as 40 lower-case hex characters, so the result always passes
    // isValidApiKeyFormat.
    return Hashing.sha1().hashString(googleAppId, Charsets.UTF_8).toString();
  }

  private ApiKeyValidator() { }
}
