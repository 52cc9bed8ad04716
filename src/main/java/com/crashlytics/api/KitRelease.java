/*
 * Holds one release of a kit, parsed from JSON by Gson using the hyphenated field names in the
 * SerializedName annotations. An EpochDateAdapter is registered for Date, so releaseTime is read
 * through it.
 */
package com.crashlytics.api;

import com.crashlytics.reloc.com.google.gson.Gson;
import com.crashlytics.reloc.com.google.gson.GsonBuilder;
import com.crashlytics.reloc.com.google.gson.annotations.SerializedName;

import java.net.URL;
import java.util.Date;

public class KitRelease
{
  public static KitRelease fromJson(String aJson)
  {
    Gson gson = new GsonBuilder().registerTypeAdapter(Date.class,new EpochDateAdapter()).create();
    return gson.fromJson(aJson, KitRelease.class);
  }

  public final String name;

  public final String identifier;

  public final String description;

  @SerializedName("release-identifier")
  public final String releaseIdentifier;

  @SerializedName("image-url")
  public final URL imageUrl;

  @SerializedName("artifact-url")
  public final URL artifactUrl;

  @SerializedName("release-time")
  public final Date releaseTime;

  @SerializedName("release-notes-url")
  public final URL releaseNotesUrl;

  /**
   * Gson calls this no-arg constructor and then sets the final fields reflectively, leaving null
   * any field the JSON lacks.
   */
  public KitRelease()
  {
    this(null, null, null, null, null, null, null, null);
  }

  public KitRelease(String aName, String aIdentifier, String aDescription, String aReleaseIdentifier,
                    URL aImageUrl, URL aArtifactUrl, Date aReleaseTime, URL aReleaseNotesUrl)
  {
    name = aName;
    identifier = aIdentifier;
    description = aDescription;
    releaseIdentifier = aReleaseIdentifier;
    imageUrl = aImageUrl;
    artifactUrl = aArtifactUrl;
    releaseTime = aReleaseTime;
    releaseNotesUrl= aReleaseNotesUrl;
  }
}
