package com.crashlytics.api;

import com.crashlytics.reloc.com.google.gson.Gson;
import com.crashlytics.reloc.com.google.gson.GsonBuilder;
import com.crashlytics.reloc.com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Agreement
{
  @SerializedName("terms_of_service_key")
  public final String termsOfServiceKey;
  public final String id;
  @SerializedName("updated_at")
  public final Date updatedAt;

  public Agreement(String id, String termsOfServiceKey, Date updatedAt)
  {
    this.id = id;
    this.termsOfServiceKey = termsOfServiceKey;
    this.updatedAt = updatedAt;
  }
  
  /**
   * The no-argument constructor is for Gson, which fills the final fields after construction.
   */
  public Agreement(){
	  this(null, null, null);
  }

  public String toString()
  {
    return "[" + this.id + "]: " + this.termsOfServiceKey + " updatedAt: " + this.updatedAt;
  }

  public static Agreement fromJson(String jsonString)
  {
    // Parses "updated_at" as a UTC timestamp, for example "2015-03-01T12:00:00Z". The Z is read as
    // the zone. Fields missing from the JSON stay null.
    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").create();
    return gson.fromJson(jsonString, Agreement.class);
  }
}
