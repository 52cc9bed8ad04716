/*
 * Holds one piece of software's catalog entry: its name, bundle identifier, platform and latest
 * version, plus the download URL and release notes of its latest build. createFromJSON builds it
 * from a JSON object, and the constructor builds it from the values directly. The values are
 * immutable once set and are read back through the getters.
 */
package com.crashlytics.api;

import com.crashlytics.reloc.org.json.simple.JSONObject;

/**
 * Representation of a piece of software.
 * 
 */
public class Software {
  public static final String JSON_NAME = "name";
  public static final String JSON_BUNDLE_ID = "bundle_identifier";
  public static final String JSON_PLATFORM = "platform";
  public static final String JSON_LATEST = "latest";
  public static final String JSON_LATEST_VERSION = "latest_version";
  public static final String JSON_DOWNLOAD_URL = "download_url";
  public static final String JSON_RELEASE_NOTES = "release_notes";

  private final String _name;
  private final String _bundleId;
  private final String _platform;
  private final String _latestVersion;
  private final String _downloadUrl;
  private final String _releaseNotes;

  /**
   * Name, bundle identifier, platform and latest_version are read from the top level, while
   * download_url and release_notes come from the nested latest object, which must be present.
   */
  public static Software createFromJSON(JSONObject json) {
    final String name = (String) json.get(JSON_NAME);
    final String bundleId = (String) json.get(JSON_BUNDLE_ID);
    final String platform = (String) json.get(JSON_PLATFORM);
    final String latestVersion = (String) json.get(JSON_LATEST_VERSION);

    JSONObject latest = (JSONObject) json.get(JSON_LATEST);
    final String downloadUrl = (String) latest.get(JSON_DOWNLOAD_URL);
    final String releaseNotes = (String) latest.get(JSON_RELEASE_NOTES);
    return new Software(name, bundleId, platform, latestVersion, downloadUrl, releaseNotes);
  }

  public Software(String name, String bundleId, String platform, String latestVersion,
      String downloadUrl, String releaseNotes) {
    _name = name;
    _bundleId = bundleId;
    _platform = platform;
    _latestVersion = latestVersion;
    _downloadUrl = downloadUrl;
    _releaseNotes = releaseNotes;
  }

  /**
   * @return the name
   */
  public String getName() {
    return _name;
  }

  /**
   * @return the bundleId
   */
  public String getBundleId() {
    return _bundleId;
  }

  /**
   * @return the platform
   */
  public String getPlatform() {
    return _platform;
  }

  /**
   * @return the latestVersion
   */
  public String getLatestVersion() {
    return _latestVersion;
  }

  /**
   * @return the downloadUrl
   */
  public String getDownloadUrl() {
    return _downloadUrl;
  }

  /**
   * @return the releaseNotes
   */
  public String getReleaseNotes() {
    return _releaseNotes;
  }

  /**
   * For name Tool, bundle id com.example.tool and version 2.1, this gives Tool (com.example.tool
   * 2.1).
   */
  @Override
  public String toString() {
    return _name + " (" + _bundleId + " " + _latestVersion + ")";
  }

}
