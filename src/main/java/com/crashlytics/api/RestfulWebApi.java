// SKELETON: placeholder until the real class is written
package com.crashlytics.api;

import com.crashlytics.api.net.proxy.ProxyFactory;

public class RestfulWebApi implements WebApi {
  public enum AuthType { NONE, LEGACY, OAUTH }
  public static final String API_KEY_HEADER = "X-Api-Key";
  public static final String BUILD_SECRET_HEADER = "X-Build-Secret";
  /** Under the base URL; %s is the package name. Form fields build_id and, when given, details. */
  public static final String BUILD_EVENTS_PATH = "/api/v3/platforms/android/apps/%s/build_events";
  public RestfulWebApi(String baseApiUrl, String codeMappingApiUrl, String distributionUploadsApiUrl, AuthType authType, ProxyFactory proxyFactory) { }
  public String getBaseApiUrl() { throw new UnsupportedOperationException(); }
  public String getCodeMappingApiUrl() { throw new UnsupportedOperationException(); }
  public void setToolId(String a) { throw new UnsupportedOperationException(); }
  public void setToolVersion(String a) { throw new UnsupportedOperationException(); }
  public void setOperatingSystem(String a) { throw new UnsupportedOperationException(); }
  public void setUserAgent(String a) { throw new UnsupportedOperationException(); }
  public void applyCommonHeadersTo(com.crashlytics.reloc.org.apache.http.HttpMessage r) { throw new UnsupportedOperationException(); }
  public <T extends com.crashlytics.reloc.org.json.simple.JSONAware> JSONResponse<T> requestJSONResponse(com.crashlytics.reloc.org.apache.http.client.methods.HttpPost r, java.util.Map<String,String> p) { throw new UnsupportedOperationException(); }
  public boolean sendFile(java.net.URL u, java.io.File f, String c, String fp, java.util.Map<String,String> fields, String k) { throw new UnsupportedOperationException(); }
  public User getCurrentUser() { throw new UnsupportedOperationException(); }
  public User authenticateUser(String e, String p) { throw new UnsupportedOperationException(); }
  public java.util.List<Organization> getOrgs(boolean b) { throw new UnsupportedOperationException(); }
  public boolean setBuildServerReleaseNotes(String a, String b, String c, String d, String e, String f, com.crashlytics.api.ota.ReleaseNotes n) { throw new UnsupportedOperationException(); }
  public boolean setReleaseNotes(String a, String c, String d, String e, String f, com.crashlytics.api.ota.ReleaseNotes n) { throw new UnsupportedOperationException(); }
  public boolean updateBuildServerAccess(String a, String b, String c, String d, String e, String f, java.util.List<String> g, java.util.List<String> h, java.util.List<String> i, AccessChange j, boolean k) { throw new UnsupportedOperationException(); }
  public boolean updateAccess(String a, String c, String d, String e, String f, java.util.List<String> g, java.util.List<String> h, java.util.List<String> i, AccessChange j, boolean k) { throw new UnsupportedOperationException(); }
  public boolean createDistribution(String a, String b, AppRelease r, DistributionData d, boolean n, UploadProgressListener l) { throw new UnsupportedOperationException(); }
}
