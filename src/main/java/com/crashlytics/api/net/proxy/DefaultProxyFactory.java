/*
 * Builds ProxySettings for one protocol scheme from the JVM's standard http.* or https.* proxy
 * system properties, converting the port to an Integer. Any property that is not set stays null in
 * the result.
 */
package com.crashlytics.api.net.proxy;

import java.io.IOException;

/**
 * Default proxy settings based on the system properties.
 */
public class DefaultProxyFactory implements ProxyFactory {
  @Override
  public ProxySettings create(ProtocolScheme protocolScheme) throws IOException {
    String proxyHost = null;
    String proxyUser = null;
    String proxyPassword = null;
    String proxyPortString = null;
    
    // A scheme other than HTTP or HTTPS matches no case, so all four values stay null and the
    // settings carry no host.
    switch (protocolScheme) {
    case HTTP:
      proxyHost = System.getProperty("http.proxyHost");
      proxyUser = System.getProperty("http.proxyUser");
      proxyPassword = System.getProperty("http.proxyPassword"); 
      proxyPortString = System.getProperty("http.proxyPort");
      break;
    case HTTPS:
      proxyHost = System.getProperty("https.proxyHost");
      proxyUser = System.getProperty("https.proxyUser");
      proxyPassword = System.getProperty("https.proxyPassword"); 
      proxyPortString = System.getProperty("https.proxyPort");
    }
    
    Integer proxyPort = null;
    // A port that is set but not numeric, e.g. "80a", becomes an IOException rather than a null
    // port.
    if (proxyPortString != null) {
      try {
        proxyPort = Integer.parseInt(proxyPortString);
      } catch (NumberFormatException e) {
        throw new IOException("Crashlytics could not read proxy port string.");
      }
    }
    
    return new ProxySettings(proxyHost, proxyPort, proxyUser, proxyPassword);
  }
}
