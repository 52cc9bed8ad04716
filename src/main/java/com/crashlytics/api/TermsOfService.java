/*
 * Holds one terms-of-service update (its id, HTML text, key, classification and effective date)
 * and builds it from JSON with Gson.
 */
package com.crashlytics.api;

import com.crashlytics.reloc.com.google.gson.Gson;
import com.crashlytics.reloc.com.google.gson.GsonBuilder;
import com.crashlytics.reloc.com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Representation of a terms of service update.
 * 
 */
public class TermsOfService {

  public final String id;
  
  public final String html; 
  
  public final String key; 
  
  public final String classification; 
  
  /**
   * Maps the JSON field effective_at; in fromJson its text must match
   * ApiUtils.JSON_DATE_SHORT_FORMAT to be parsed.
   */
  @SerializedName("effective_at")
  public final Date effectiveAt;
  
  public TermsOfService(String id, String html, String key, String classification,
      Date effectiveAt) {
    super();
    this.id = id;
    this.html = html;
    this.key = key;
    this.classification = classification;
    this.effectiveAt = effectiveAt;
  }

  /**
   * Gives Gson a no-argument constructor; the null fields are then filled from the JSON.
   */
  public TermsOfService() {
    this(null, null, null, null, null);
  }

  @Override
  public String toString() {
    return "[" + id + "]: " + key + ":" + classification + " effectiveAt: " + effectiveAt + " (" + html + ")";
  }
  
  public static TermsOfService fromJson(String json) {
    Gson gson = new GsonBuilder().setDateFormat(ApiUtils.JSON_DATE_SHORT_FORMAT).create();
    return gson.fromJson(json, TermsOfService.class);
  }
}
