/*
 * Extracts the nested release_notes object from a parsed response and builds ReleaseNotes from it.
 * It returns null when either the response or that object is missing.
 */
package com.crashlytics.api.ota;

import com.crashlytics.reloc.org.json.simple.JSONObject;

public class ReleaseNotesJsonTransform {
  private static final String RELEASE_NOTES = "release_notes";
  private static final String FORMAT = "format";
  private static final String BODY = "body";


  public ReleaseNotes createReleaseNotesFrom(JSONObject jsonObj) {
    if (jsonObj == null) {
      return null;
    }

    JSONObject jsonReleaseNotes = (JSONObject) jsonObj.get(RELEASE_NOTES);
    if(jsonReleaseNotes != null) {
      String format = (String) jsonReleaseNotes.get(FORMAT);
      String body = (String) jsonReleaseNotes.get(BODY);
      // Format validation happens in the ReleaseNotes constructor.
      return new ReleaseNotes(format, body);
    }

    return null;
  }
}
