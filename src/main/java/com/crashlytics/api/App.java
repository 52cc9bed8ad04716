/*
 * Models an app record from a JSON object, with its bundle identifier, optional base identifier,
 * status, icon URL and kit identifiers, and finds the apps that match a given identifier. The JSON
 * constructor pulls each field by key, converts status and kit list with helpers, and delegates to
 * the main constructor, which rejects a missing bundle identifier. Identity uses organization plus
 * the case-sensitive bundle id, while the matching helpers ignore case.
 */
package com.crashlytics.api;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.com.google.common.collect.Lists;
import com.crashlytics.reloc.org.json.simple.JSONArray;
import com.crashlytics.reloc.org.json.simple.JSONObject;
import com.crashlytics.tools.android.DeveloperTools;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class App
{
  private static final Object JSON_ID = "id";
  private static final String JSON_NAME = "name";
  private static final String JSON_BUNDLE_ID = "bundle_identifier";
  private static final String JSON_PLATFORM = "platform";
  private static final String JSON_STATUS = "status";
  private static final String JSON_ICON64_URL = "icon_url";
  private static final String JSON_SDK_KITS = "sdk_kits";
  private static final Object JSON_BASE_PACKAGE_NAME = "base_identifier";

  // Apps matching by bundle identifier come first, those matching by base identifier last.
  public static List<App> getMatchingApps(String bundleId, Iterable<App> apps) {
    // addFirst puts bundle matches ahead of base matches, but reverses their input order: bundle
    // matches A then B come out as B, A, then any base matches in input order.
    LinkedList<App> ret = new LinkedList<App>();
    for (App app : apps) {
      if (app.bundleIdentifierEquals(bundleId)) {
        ret.addFirst(app);
      }
      else if (app.baseIdentifierEquals(bundleId)) {
        ret.addLast(app);
      }
    }
    return ret;
  }

  /**
   * Missing keys come back as null, so a JSON object without bundle_identifier fails the check in
   * the main constructor, and an absent base_identifier becomes Optional.absent().
   */
  public App(JSONObject j, Organization organization) {
    this((String)j.get(JSON_ID), (String)j.get(JSON_NAME), 
      (String)j.get(JSON_BUNDLE_ID), 
      (String)j.get(JSON_PLATFORM), 
      (String)j.get(JSON_ICON64_URL), 
      organization, 
      statusFromString((String)j.get(JSON_STATUS)), 
      kitBackendIdentifiersFromJson((JSONArray)j.get(JSON_SDK_KITS)), 
      Optional.fromNullable((String)j.get(JSON_BASE_PACKAGE_NAME)));
  }

  public App(String id, String name, String bundleId, String platform, String icon64Url, Organization organization, Status status, List<String> kitBackendIdentifiers, Optional<String> basePackageName)
  {
    // Every App holds a non-empty bundle id, which hashCode, equals and toString rely on.
    if ((bundleId == null) || (bundleId.isEmpty())) {
      throw new IllegalArgumentException("Invalid bundleId: " + bundleId);
    }

    this._id = id;
    this._name = name;
    this._bundleId = bundleId;
    this._platform = platform;
    this._basePackageName = basePackageName;
    this._icon64Url = icon64Url;
    this._org = organization;
    this._status = status;
    this._kitBackendIdentifiers = kitBackendIdentifiers;
  }

  /**
   * Each array element must be a JSON object, and its "identifier" value is taken, so
   * [{"identifier":"fabric"}] gives ["fabric"]; a null array gives an empty list.
   */
  private static List<String> kitBackendIdentifiersFromJson(JSONArray jsonArray) {
    List<String> kits = Lists.newArrayList();
    if (jsonArray != null) {
      for (Object object : jsonArray) {
        JSONObject jsonObject = (JSONObject)object;
        kits.add((String)jsonObject.get("identifier"));
      }
    }
    return kits;
  }

  /**
   * Upper-cases with Locale.US so "activated" maps to ACTIVATED under any default locale; a null
   * or unrecognised string throws, is logged, and yields UNKNOWN.
   */
  private static Status statusFromString(String statusStr) {
    try {
      return Status.valueOf(statusStr.toUpperCase(Locale.US));
    }
    catch (Exception e) {
      DeveloperTools.logE("Unknown status string: " + statusStr, e); }
    return Status.UNKNOWN;
  }

  public String getId()
  {
    return this._id;
  }

  public String getName() {
    return this._name;
  }

  public List<String> getKitBackendIdentifiers() {
    return this._kitBackendIdentifiers;
  }

  public String getBundleIdForDisplay() {
    return this._bundleId;
  }

  /**
   * True if either the base or the bundle identifier matches, ignoring case; the argument must be
   * non-null because it is the receiver of equalsIgnoreCase.
   */
  public boolean identifierEquals(String identifier) {
    return (baseIdentifierEquals(identifier)) || (bundleIdentifierEquals(identifier));
  }

  /**
   * False whenever no base identifier was given, so apps without one match only by bundle id.
   */
  public boolean baseIdentifierEquals(String basePackageName) {
    return (this._basePackageName.isPresent()) && (basePackageName.equalsIgnoreCase(this._basePackageName.get()));
  }

  public boolean bundleIdentifierEquals(String bundleId) {
    return bundleId.equalsIgnoreCase(this._bundleId);
  }

  public String getPlatform() {
    return this._platform;
  }

  public String getIcon64URL() {
    return this._icon64Url;
  }

  public Organization getOrganization() {
    return this._org;
  }

  public Status getStatus() {
    return this._status;
  }

  /**
   * Hashes the bundle id alone, which stays consistent with equals because equal apps share a
   * bundle id.
   */
  public int hashCode()
  {
    return this._bundleId.hashCode();
  }

  public boolean equals(Object obj)
  {
    if (this == obj) return true;
    if ((obj == null) || (obj.getClass() != getClass())) return false;
    App other = (App)obj;
    // Unlike bundleIdentifierEquals, this comparison is case-sensitive, so "com.A" and "com.a"
    // count as different apps.
    return (this._org.equals(other._org)) && (this._bundleId.equals(other._bundleId));
  }

  public String toString()
  {
    return this._bundleId + ":" + this._name + " (" + this._basePackageName.orNull() + ")";
  }

  // Relative icon URLs are resolved against the web API base URL.
  public Optional<URL> getIconUrl() {
    try {
      // Any value starting with "http", https included, is used as is; otherwise it is appended to
      // the web API base URL, so "/icons/a.png" becomes base + "/icons/a.png".
      return Optional.of(!this._icon64Url.startsWith("http") ? new URL(DeveloperTools.getWebApi().getBaseApiUrl() + this._icon64Url) : new URL(this._icon64Url));
    }
    catch (MalformedURLException e) {
      DeveloperTools.logE("Crashlytics attempted to get the icon URL, and it was malformed.", e);
    }return Optional.absent();
  }

  private final String _id;
  private final String _name;
  private final String _bundleId;
  private final String _platform;
  private final Optional<String> _basePackageName;
  private final String _icon64Url;
  private final Organization _org;
  private final Status _status;
  private final List<String> _kitBackendIdentifiers;

  /**
   * UNKNOWN is the fallback that statusFromString returns for missing or unrecognised status
   * strings.
   */
  public static enum Status
  {
    ARCHIVED, BUILD_CONFIGURED, SETTINGS_CONFIGURED, ACTIVATED, BUILT, CONFIGURED, 

    NEW, DELETED, 

    UNKNOWN;
  }
}
