/*
 * Saves and reloads the signed-in user, the organizations and the feature flags under the
 * Crashlytics data directory, and turns their JSON into User, Organization and Features values.
 * The legacy user, the orgs and the features go through FileStore to plain tag.json files. The
 * OAuth user, with its token embedded as a JSON string field, goes through Hexifier to a file with
 * no extension. The update methods parse their input and optionally write it, the load methods
 * read it back, refreshUserCache rewrites only the stored token, and clearUserCache removes the
 * files for one auth type.
 */
package com.crashlytics.api;

import com.crashlytics.api.net.auth.OAuthClient;
import com.crashlytics.api.storage.FileStore;
import com.crashlytics.api.storage.Hexifier;
import com.crashlytics.api.storage.Storage;
import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.com.google.gson.Gson;
import com.crashlytics.reloc.com.google.gson.JsonObject;
import com.crashlytics.reloc.com.google.gson.JsonParseException;
import com.crashlytics.reloc.com.google.gson.JsonParser;
import com.crashlytics.reloc.org.json.simple.JSONArray;
import com.crashlytics.reloc.org.json.simple.JSONAware;
import com.crashlytics.reloc.org.json.simple.JSONObject;
import com.crashlytics.reloc.org.json.simple.JSONValue;
import com.crashlytics.tools.android.DeveloperTools;
import com.crashlytics.tools.utils.Pair;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class RestfulWebApiCache {
  /* Constant tags and keys */
  private static final String USER_TAG = "User";
  /**
   * Name of the Hexifier-backed file that holds the OAuth user; unlike the other tags it has no
   * .json extension.
   */
  private static final String USER_TAG_OAUTH = USER_TAG + "-OAuth";
  private static final String ORGS_TAG = "Orgs";
  private static final String FEATURES_TAG = "Features";
  /**
   * Field added to the stored OAuth user JSON; its value is the token serialized by Gson as a JSON
   * string, not a nested object.
   */
  private static final String OAUTH_TOKEN_FIELD_TAG = "oauth-token";
  private static final String JSON_FILE_EXTENSION = ".json";

  /**
   * This method clears all user caches for the specific auth type (legacy vs
   * oauth), as well as orgs and features.
   *
   * @param type the auth type whose user cache is cleared
   */
  public void clearUserCache(RestfulWebApi.AuthType type) {
    // OAuth clears its encoded user file and the features file, while legacy clears only
    // User.json; the orgs file is removed in both cases.
    switch (type) {
      case OAUTH:
        deleteFileInCache(USER_TAG_OAUTH, "");
        deleteFileInCache(FEATURES_TAG, JSON_FILE_EXTENSION);
        break;
      case LEGACY:
        deleteFileInCache(USER_TAG, JSON_FILE_EXTENSION);
        break;
    }
    deleteFileInCache(ORGS_TAG, JSON_FILE_EXTENSION);
  }

  public Features updateFeaturesCache(Optional<JSONObject> features, boolean performWrite) {

    // An absent feature set gives default Features and leaves the cached file untouched.
    if (!features.isPresent()) {
      return new Features();
    }

    // The file is written before parsing, so it is saved even if Gson later fails to map it.
    if (performWrite) {
      writeJSONToFile(FEATURES_TAG, features.get());
    }

    // Gson maps the serialized JSON onto Features; the cast to String holds because toJSONString
    // is what gets passed in.
    return new Features.Parser() {
      @Override public <T> Features parse(T raw) {
        Gson gson = new Gson();
        return gson.fromJson((String) raw, Features.class);
      }
    }.parse(features.get().toJSONString());
  }

  public List<Organization> updateOrgsCache(JSONArray orgs, boolean performWrite) {
    List<Organization> cache = new LinkedList<Organization>();
    // A null array yields an empty list and writes nothing; otherwise each element must be a JSON
    // object.
    if (orgs != null) {
      if (performWrite) {
        writeJSONToFile(ORGS_TAG, orgs);
      }

      for (Object element : orgs) {
        cache.add(new Organization((JSONObject) element));
      }
    }
    return cache;
  }

  public User updateUserCache(JSONObject user, boolean performWrite) {
    if (performWrite) {
      writeJSONToFile(USER_TAG, user);
    }

    String id = (String) user.get("id");
    String name = (String) user.get("name");
    String email = (String) user.get("email");
    String token = (String) user.get("token");
    Object fabricEnabledObject = user.get("sdk_account");
    // A missing sdk_account field counts as false.
    boolean fabricEnabled = fabricEnabledObject != null && (Boolean) fabricEnabledObject;

    // User.create returns null when id, email, name or token is missing from the JSON.
    return User.create(id, email, name, token, fabricEnabled);
  }

  public User updateUserCache(JSONObject user, OAuthClient.Token oauthToken, boolean performWrite) {

    if (performWrite) {
      // The token is stored inside the user JSON itself, so the caller's object is changed before
      // it is written.
      Storage storage = new Hexifier(getCachePathTo(USER_TAG_OAUTH));
      user.put(OAUTH_TOKEN_FIELD_TAG, new Gson().toJson(oauthToken));

      try {
        storage.put(user.toJSONString());
      } catch (IOException e) {
        DeveloperTools.logE("Crashlytics could not write the user", e);
      }
    }
    String id = (String) user.get("id");
    String name = (String) user.get("name");
    Object fabricEnabledObject = user.get("sdk_account");
    boolean fabricEnabled = fabricEnabledObject != null && (Boolean) fabricEnabledObject;
    // The email comes from the first identity whose service is email, ignoring case, and which is
    // marked primary; if there is no such identity it stays null and User.create returns null.
    String email = null;
    JSONArray identities = (JSONArray) user.get("identities");
    for (Object identity : identities) {
      String service = (String) ((JSONObject) identity).get("service");
      if (!service.equalsIgnoreCase("email")) {
        continue;
      }
      boolean primary = (Boolean) ((JSONObject) identity).get("primary");
      if (primary) {
        email = (String) ((JSONObject) identity).get("token");
        break;
      }
    }
    return User.create(id, email, name, oauthToken, fabricEnabled);
  }

  public User refreshUserCache(User previous, OAuthClient.Token newToken) {
    // TODO: This is a new usage pattern of the cache. Extend into
    // Storage interface?
    Storage<String> storage = new Hexifier(getCachePathTo(USER_TAG_OAUTH));
    // With no stored OAuth user, nothing is written and the previous user is returned with its old
    // token.
    final Optional<String> raw = storage.get();

    if (!raw.isPresent()) {
      return previous;
    }

    try {
      // Only the token field is replaced; the other stored user fields are kept as they were.
      JsonObject user = (JsonObject) new JsonParser().parse(raw.get());
      user.addProperty(OAUTH_TOKEN_FIELD_TAG, new Gson().toJson(newToken));
      storage.put(user.toString());
    } catch (IOException e) {
      DeveloperTools.logW("Crashlytics couldn't persist the user cache", e);
    } catch (JsonParseException e) {
      DeveloperTools.logW("Crashlytics couldn't read the latest cache", e);
    }

    // The returned user carries the new token even when reading or writing the file failed above.
    return User.create(previous.getId(), previous.getEmail(), previous.getName(), newToken,
        previous.isFabricAccount());
  }

  public Optional<Pair<OAuthClient.Token, User>> loadCachedOauthUser() {
    Optional<JSONObject> jsonOAuthUser = loadFromEncodedCache(USER_TAG_OAUTH);
    if (jsonOAuthUser.isPresent()) {
      // The stored field holds the token as a JSON string, so toString returns that string for
      // Gson to parse into a Token.
      OAuthClient.Token token = new Gson().fromJson(jsonOAuthUser.get()
          .get(OAUTH_TOKEN_FIELD_TAG).toString(), OAuthClient.Token.class);
      // performWrite is false, so loading does not rewrite the file it has just read.
      User user = updateUserCache(jsonOAuthUser.get(), token, false);
      return Optional.of(new Pair<OAuthClient.Token, User>(token, user));
    }

    return Optional.absent();
  }

  public JSONAware loadCachedFeatures() {
    return loadFromCache(FEATURES_TAG);
  }

  public JSONAware loadCachedLegacyUser() {
    return loadFromCache(USER_TAG);
  }

  public JSONAware loadCachedOrgs() {
    return loadFromCache(ORGS_TAG);
  }

  public void deleteCachedLegacyUser() {
    deleteFileInCache(USER_TAG, JSON_FILE_EXTENSION);
  }

  //--- Local Convenience Functions ------------------------------------------

  private String getCachePathTo(String tag) {
    // For example, tag Orgs.json resolves to the data root path followed by /Orgs.json.
    return DeveloperTools.CRASHLYTICS_DATA_ROOT.getPath() + "/" + tag;
  }

  private void writeJSONToFile(String tag, JSONObject json) {
    writeJSONToFile(tag, json.toJSONString());
  }

  private void writeJSONToFile(String tag, JSONArray json) {
    writeJSONToFile(tag, json.toJSONString());
  }

  private void writeJSONToFile(String tag, String rawJson) {
    Storage<String> storage = new FileStore(getCachePathTo(tag + JSON_FILE_EXTENSION));

    try {
      storage.put(rawJson);
    } catch (IOException e) {
      DeveloperTools.logE("Could not write " + storage.filename(), e);
    }
  }

  /**
   * Returns null, not an empty value, when the file is absent.
   */
  private JSONAware loadFromCache(String tag) {
    Storage<String> storage = new FileStore(getCachePathTo(tag + JSON_FILE_EXTENSION));
    Optional<String> data = storage.get();
    if (!data.isPresent()) {
      return null;
    }
    return (JSONAware) JSONValue.parse(data.get());
  }

  /**
   * Returns the result of FileStore.purge for the file named by the tag plus the extension.
   */
  private boolean deleteFileInCache(String tag, String extension) {
    return new FileStore(getCachePathTo(tag + extension)).purge();
  }

  /**
   * Reads through Hexifier, matching how the OAuth user is written by updateUserCache and
   * refreshUserCache; an absent file gives an absent result.
   */
  private Optional<JSONObject> loadFromEncodedCache(String tag) {
    Storage<String> storage = new Hexifier(getCachePathTo(tag));
    Optional<String> data = storage.get();
    return (data.isPresent()) ? Optional.of((JSONObject) JSONValue.parse(data.get()))
        : Optional.<JSONObject>absent();
  }
}
