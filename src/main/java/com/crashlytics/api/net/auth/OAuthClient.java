// SKELETON: placeholder until the real class is written
package com.crashlytics.api.net.auth;

public class OAuthClient {
  public static class Token { }
}
