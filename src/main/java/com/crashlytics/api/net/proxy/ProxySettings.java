// SKELETON: placeholder until the real class is written
package com.crashlytics.api.net.proxy;

import com.crashlytics.reloc.org.apache.http.client.HttpClient;
import com.crashlytics.reloc.org.apache.http.client.config.RequestConfig;

public class ProxySettings {
  public ProxySettings(String host, Integer port, String user, String password) { }
  public RequestConfig getConfig() { throw new UnsupportedOperationException(); }
  public HttpClient getClientFor() { throw new UnsupportedOperationException(); }
}
