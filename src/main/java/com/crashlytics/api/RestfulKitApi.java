/*
 * Reads the Android kit catalog from a base URL through the shared WebApi: the list of kits, one
 * kit's detail, one release, and the features of a package version. Each read issues a GET and
 * then turns a present JSON body into a typed value with Optional.transform, so an absent body
 * yields an absent result. An AuthenticationException from these reads is rethrown as
 * IllegalStateException, because the catalog is treated as needing no login.
 * downloadKitReleaseNotes builds on getKitRelease and hands the release's notes URL to the WebApi
 * download.
 */
package com.crashlytics.api;

import com.crashlytics.reloc.com.google.common.base.Function;
import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.com.google.gson.Gson;
import com.crashlytics.reloc.com.google.gson.GsonBuilder;
import com.crashlytics.reloc.org.json.simple.JSONArray;
import com.crashlytics.reloc.org.json.simple.JSONObject;
import com.crashlytics.tools.android.DeveloperTools;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

public class RestfulKitApi implements KitApi, KitFeatureApi {
  /**
   * Base path for every catalog request; the features template and the detail and release URLs all
   * extend it.
   */
  static final String V3_SDK_KITS_URL = "/api/v3/sdk/kits/android";
  static final String V3_SDK_KIT_FEATURES_URL_TEMPLATE
      = V3_SDK_KITS_URL + "/%s/%s/features";

  private final WebApi _webApi;
  private final String _baseUrl;

  /**
   * Instantiates a new restful kit api.
   *
   */
  public RestfulKitApi(WebApi webApi, String baseUrl) {
    _webApi = webApi;
    _baseUrl = baseUrl;
  }

  /**
   * Both values are URL-encoded before they fill the template, so package com.example.kit with
   * version 1.0 appends /api/v3/sdk/kits/android/com.example.kit/1.0/features to the base URL.
   */
  @Override
  public Optional<KitFeaturesDetail> getAvailableFeaturesForKit(String packageName,
      String version) throws IOException {

    try {
      packageName = URLEncoder.encode(packageName, "UTF-8");
      version = URLEncoder.encode(version, "UTF-8");

      String kitUrl =
          _baseUrl + String.format(V3_SDK_KIT_FEATURES_URL_TEMPLATE,
              packageName, version);

      Optional<JSONObject> responseJson = _webApi.get(kitUrl);

      return responseJson.transform(new Function<JSONObject, KitFeaturesDetail>() {
        @Override public KitFeaturesDetail apply(JSONObject input) {
          return KitFeaturesDetail.fromJson(input.toJSONString());
        }
      });
    } catch (AuthenticationException e) {
          DeveloperTools.logE("Kit Service is unauthenticated, so this error should never occur", e);
          throw new IllegalStateException("Kit Service is unauthenticated but it " +
              "throws AuthenticationException", e);
    }
  }

  /**
   * Deserializes the whole array into KitDetail objects with Gson, using EpochDateAdapter for Date
   * fields.
   */
  @Override
  public Optional<KitDetail[]> getAvailableKits() throws IOException {
    try {
      Optional<JSONArray> responseJson = _webApi.get(_baseUrl + V3_SDK_KITS_URL);

      return responseJson.transform(new Function<JSONArray, KitDetail[]>() {
        @Override public KitDetail[] apply(JSONArray input) {
          Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new EpochDateAdapter())
              .create();

          return gson.fromJson(responseJson.get().toJSONString(), KitDetail[].class);
        }
      });
    } catch (AuthenticationException e) {
      DeveloperTools.logE("Kit Service is unauthenticated, so this error should never occur", e);
      throw new IllegalStateException("Kit Service is unauthenticated but it " +
          "throws AuthenticationException", e);
    }
  }

  /**
   * The identifier is appended to the path without encoding, so it must already be URL-safe.
   */
  @Override public Optional<KitDetail> getKitDetail(String kitIdentifier) throws IOException {
    try {
      Optional<JSONObject> responseJson = _webApi.get(_baseUrl + V3_SDK_KITS_URL +
              "/" + kitIdentifier);

      return responseJson.transform(new Function<JSONObject, KitDetail>() {
        @Override public KitDetail apply(JSONObject input) {
          return KitDetail.fromJson(responseJson.get().toJSONString());
        }
      });
    } catch (AuthenticationException e) {
      DeveloperTools.logE("Kit Service is unauthenticated, so this error should never occur", e);
      throw new IllegalStateException("Kit Service is unauthenticated but it " +
          "throws AuthenticationException", e);
    }
  }

  /**
   * Requests the base URL plus /api/v3/sdk/kits/android/{kit}/{release}, with both identifiers
   * inserted unencoded.
   */
  @Override
  public Optional<KitRelease> getKitRelease(String kitIdentifier, String releaseIdentifier)
      throws IOException {
    try {
      Optional<JSONObject> responseJson = _webApi.get(_baseUrl + V3_SDK_KITS_URL + "/" +
              kitIdentifier + "/" + releaseIdentifier);

      return responseJson.transform(new Function<JSONObject, KitRelease>() {
        @Override public KitRelease apply(JSONObject input) {
          return KitRelease.fromJson(responseJson.get().toJSONString());
        }
      });
    } catch (AuthenticationException e) {
      DeveloperTools.logE("Kit Service is unauthenticated, so this error should never occur", e);
      throw new IllegalStateException("Kit Service is unauthenticated but it " +
          "throws AuthenticationException", e);
    }
  }

  /**
   * Returns false without downloading when the release is absent or has no notes URL; otherwise it
   * returns whatever the WebApi download reports.
   */
  @Override
  public boolean downloadKitReleaseNotes(String kitIdentifier, String releaseIdentifier,
      File destinationFile) throws IOException {
    Optional<KitRelease> release = getKitRelease(kitIdentifier, releaseIdentifier);
    if (release.isPresent() && release.get().releaseNotesUrl != null) {
      URL downloadUrl = release.get().releaseNotesUrl;
      DeveloperTools.logD("Downloading kit release notes from " +
              downloadUrl.toString() + " to " + destinationFile.getAbsolutePath());
      return _webApi.downloadFile(downloadUrl, destinationFile);
    } else {
      DeveloperTools.logD("No kit release notes available to download for " +
              kitIdentifier);
      return false;
    }
  }
}
