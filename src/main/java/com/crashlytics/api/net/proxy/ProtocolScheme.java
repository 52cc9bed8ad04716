package com.crashlytics.api.net.proxy;

import java.net.URI;

/**
 * The scheme of a URL, as far as proxy settings tell them apart.
 */
public enum ProtocolScheme {
  HTTP, HTTPS,
  /** Any other scheme, or none. */
  OTHER;

  public static ProtocolScheme getType(URI uri) {
    // The scheme is null for a URI without one, which gives OTHER. The match ignores case, so
    // "HTTPS" is HTTPS.
    String scheme = uri.getScheme();
    if ("http".equalsIgnoreCase(scheme)) {
      return HTTP;
    }
    return "https".equalsIgnoreCase(scheme) ? HTTPS : OTHER;
  }
}
