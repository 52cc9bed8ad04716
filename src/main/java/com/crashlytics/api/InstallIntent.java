/*
 * Holds an install request for one bundle in an account on a platform, and reads it from JSON with
 * Gson.
 */
package com.crashlytics.api;

import com.crashlytics.reloc.com.google.gson.Gson;
import com.crashlytics.reloc.com.google.gson.GsonBuilder;
import com.crashlytics.reloc.com.google.gson.annotations.SerializedName;

public class InstallIntent
{

  @SerializedName("account_id")
  public final String accountId;
  @SerializedName("bundle_identifier")
  public final String bundleIdentifier;
  public final String platform;
  
  /**
   * No-arg constructor lets Gson create an instance and then fill the final fields from JSON,
   * leaving missing keys null.
   */
  public InstallIntent(){
	  this(null, null, null);
  }

  /**
   * The first argument is the bundle identifier, ahead of accountId, which differs from the field
   * order.
   */
  public InstallIntent(String pkg, String accountId, String platform)
  {
    this.bundleIdentifier = pkg;
    this.accountId = accountId;
    this.platform = platform;
  }

  public static InstallIntent fromJson(String jsonString)
  {
    // Uses account_id and bundle_identifier as JSON keys and platform as is.
    Gson gson = new GsonBuilder().create();
    return gson.fromJson(jsonString, InstallIntent.class);
  }
}
