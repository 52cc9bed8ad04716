package com.crashlytics.api.net.proxy;

import com.crashlytics.reloc.org.apache.http.HttpHost;
import com.crashlytics.reloc.org.apache.http.auth.AuthScope;
import com.crashlytics.reloc.org.apache.http.auth.UsernamePasswordCredentials;
import com.crashlytics.reloc.org.apache.http.client.CredentialsProvider;
import com.crashlytics.reloc.org.apache.http.client.HttpClient;
import com.crashlytics.reloc.org.apache.http.client.config.RequestConfig;
import com.crashlytics.reloc.org.apache.http.impl.client.BasicCredentialsProvider;
import com.crashlytics.reloc.org.apache.http.impl.client.HttpClientBuilder;

/**
 * A proxy for requests, or none: with no host, requests go direct. The port and credentials are
 * optional (null).
 */
public class ProxySettings {
  private final String _host;
  private final Integer _port;
  private final String _user;
  private final String _password;

  public ProxySettings(String host, Integer port, String user, String password) {
    _host = host;
    _port = port;
    _user = user;
    _password = password;
  }

  /** The request configuration, naming the proxy when there is one. */
  public RequestConfig getConfig() {
    RequestConfig.Builder config = RequestConfig.custom();
    if (_host != null) {
      // Port -1 lets HttpHost use the scheme's default port.
      config.setProxy(new HttpHost(_host, _port == null ? -1 : _port));
    }
    return config.build();
  }

  /** A new client, with the proxy's credentials when there are any. */
  public HttpClient createClient() {
    HttpClientBuilder builder = HttpClientBuilder.create();
    // Credentials need both a proxy host and a user; a null password is passed on as is.
    if (_host != null && _user != null) {
      CredentialsProvider credentials = new BasicCredentialsProvider();
      // Without a port, the credentials match the proxy host on any port.
      credentials.setCredentials(new AuthScope(_host, _port == null ? AuthScope.ANY_PORT : _port),
          new UsernamePasswordCredentials(_user, _password));
      builder.setDefaultCredentialsProvider(credentials);
    }
    // A new client on each call; the caller must close it.
    return builder.build();
  }
}
