/*
 * Holds release note text and its format, with the format parsed case-insensitively from a string.
 */
package com.crashlytics.api.ota;

import com.crashlytics.reloc.org.json.simple.JSONObject;

public class ReleaseNotes {
  public enum Format {TEXT, MARKDOWN}

  private final Format _format;
  private final String _body;

  public ReleaseNotes(JSONObject jsonObject) {
    this((String) jsonObject.get("format"), (String) jsonObject.get("body"));
  }

  public ReleaseNotes(String format, String body) {
    // Upper-casing lets "markdown" map to MARKDOWN. Any other name throws
    // IllegalArgumentException, and a null format throws NullPointerException.
    _format = ReleaseNotes.Format.valueOf(format.toUpperCase());
    _body = body;
  }

  public Format getFormat() {
    return _format;
  }

  public String getBody() {
    return _body;
  }
}
