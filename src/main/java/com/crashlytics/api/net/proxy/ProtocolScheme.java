// SKELETON: placeholder until the real class is written
package com.crashlytics.api.net.proxy;

import java.net.URI;

public enum ProtocolScheme { HTTP, HTTPS, OTHER;
  public static ProtocolScheme getType(URI uri) { throw new UnsupportedOperationException(); }
}
