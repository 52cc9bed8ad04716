package com.crashlytics.api.net.proxy;

import java.io.IOException;

/**
 * Load proxy configuration data based on the type of http protocol the proxy will be used with.
 */
public interface ProxyFactory {

  /**
   * Load proxy settings from the system information.
   */
  public ProxySettings create(ProtocolScheme protocol) throws IOException;
}
