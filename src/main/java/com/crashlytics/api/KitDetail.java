package com.crashlytics.api;

import com.crashlytics.reloc.com.google.gson.Gson;
import com.crashlytics.reloc.com.google.gson.GsonBuilder;
import com.crashlytics.reloc.com.google.gson.annotations.SerializedName;

import java.net.URL;
import java.util.Date;
import java.util.List;

/**
 * A holder object for Kit data. Used to parse JSON.
 */
public class KitDetail
{
  /**
   * Dates are read through EpochDateAdapter, so release times arrive as epoch values rather than
   * formatted strings.
   */
  public static KitDetail fromJson(String aJson)
  {
    Gson gson = new GsonBuilder().registerTypeAdapter(Date.class,new EpochDateAdapter()).create();
    return gson.fromJson(aJson, KitDetail.class);
  }

  /**
   * Fills only the fields that can be shared when deriving a kit. Identifier, image and show URLs,
   * the learn-more URL and releases stay null.
   */
  public static KitDetail createWithClonableFeatures(String aName, String aDescription,
                                                     String aLatestReleaseIdentifier,
                                                     URL aKeyProvisioningDashboardUrl,
                                                     MavenArtifact aMavenArtifact)
  {
    return new KitDetail(aName, null, aDescription, aLatestReleaseIdentifier, null, null,
                         null, null, aKeyProvisioningDashboardUrl, aMavenArtifact);
  }

  public final String name;

  public final String identifier;

  public final String description;

  /**
   * The hyphenated JSON names map to these fields by annotation, so renaming a field does not
   * change the wire format.
   */
  @SerializedName("latest-release-identifier")
  public final String latestReleaseIdentifier;

  @SerializedName("image-url")
  public final URL imageUrl;

  @SerializedName("show-url")
  public final URL showUrl;

  @SerializedName("learn-more-url")
  public final URL learnMoreUrl;

  @SerializedName("key-provisioning-dashboard-url")
  public final URL keyProvisioningDashboardUrl;

  @SerializedName("maven-artifact")
  public final MavenArtifact mavenArtifact;

  /*
   * Optional fields that may not be set. If code reaches toward these to do work, be
   * sure to check for an non-null value.
   */

  public List<KitRelease> releases;
  
  /**
   * Gson uses this constructor and then sets the final fields by reflection. Any field missing
   * from the JSON stays null.
   */
  public KitDetail()
  {
    this(null, null, null, null, null, null, null, null, null, null);
  }

  /**
   * Constructs a KitDetail.
   * 
   * @param aName The name of the kit.
   * @param aIdentifier The kit's stable identifier.
   * @param aDescription A description of the kit.
   * @param aLatestReleaseIdentifier The ID of the kit release considered the latest release of the kit.
   * @param aImageUrl A URL for obtaining an image representing this kit.
   * @param aShowUrl A URL intended for showing the kit to a human being through a browser.
   * @param aLearnMoreUrl A URL for accessing more details about the kit.
   * @param aReleases A list of known kit releases.
   * @param aKeyProvisioningDashboardUrl The URL for the Key Provisioning Dashboard for this kit.
   * @param aMavenArtifact The maven artifact tied to this kits releases.
   */
  public KitDetail(String aName, String aIdentifier, String aDescription, String aLatestReleaseIdentifier,
                   URL aImageUrl, URL aShowUrl, URL aLearnMoreUrl, List<KitRelease> aReleases,
                   URL aKeyProvisioningDashboardUrl, MavenArtifact aMavenArtifact)
  {
    name                       = aName;
    identifier                 = aIdentifier;
    description                = aDescription;
    latestReleaseIdentifier    = aLatestReleaseIdentifier;
    imageUrl                   = aImageUrl;
    showUrl                    = aShowUrl;
    learnMoreUrl               = aLearnMoreUrl;
    releases                   = aReleases;
    keyProvisioningDashboardUrl= aKeyProvisioningDashboardUrl;
    mavenArtifact              = aMavenArtifact;
  }
}
