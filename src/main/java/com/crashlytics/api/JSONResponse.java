package com.crashlytics.api;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.org.apache.http.StatusLine;
import com.crashlytics.reloc.org.json.simple.JSONAware;

/**
 * Represents a response whose
 * body contains a JSON representation of an object of type <em>T</em>.
 * @param <T> The type of the object that is represented by the body of the response.
 */
public class JSONResponse<T>
{

  public static <T extends JSONAware> JSONResponse<T> create(T aJson)
  {
    return new JSONResponse<>(Optional.of(aJson),Optional.<StatusLine>absent());
  }

  /**
   * Used when no JSON body is available, so that callers can inspect the status instead.
   */
  public static <T extends JSONAware> JSONResponse<T> create(StatusLine aStatusLine)
  {
    return new JSONResponse<>(Optional.<T>absent(),Optional.of(aStatusLine));
  }

  private final Optional<T> _json;
  private final Optional<StatusLine> _statusLine;

  public JSONResponse(Optional<T> aJson, Optional<StatusLine> aStatusLine)
  {
    _json = aJson;
    _statusLine = aStatusLine;
  }

  public boolean hasJson() { return _json.isPresent(); }
  public Optional<T> getJson() { return _json; }
  public Optional<StatusLine> getStatusLine() { return _statusLine; }
}
