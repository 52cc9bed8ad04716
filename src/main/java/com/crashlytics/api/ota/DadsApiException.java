package com.crashlytics.api.ota;

import com.crashlytics.reloc.com.google.common.base.Charsets;
import com.crashlytics.reloc.org.apache.commons.io.IOUtils;
import com.crashlytics.reloc.org.apache.http.HttpResponse;
import com.crashlytics.reloc.org.json.simple.JSONObject;
import com.crashlytics.reloc.org.json.simple.JSONValue;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * IOException carrying the error message the server returned in a JSON body.
 */
public class DadsApiException extends IOException {
  public static final String DADS_JSON_ERROR_KEY = "error";
  public static final String DADS_JSON_ERROR_MESSAGE_KEY = "message";

  /**
   * Attempt to parse an entity from an HttpResponse. The result will either be the fallbackReturn
   * value passed in, or a DadsApiException thrown. If the HttpResponse contains valid Crashlytics
   * JSON that identifies an error, throw an exception with the error message as the exception
   * detail. If there was no Crashlytics error detected, then return the specified 
   * fallbackReturn object.
   * @param fallbackReturn the object to return in the case that no Crashlytics exception is detected
   * @return fallbackReturn
   * @throws DadsApiException
   */
  @SuppressWarnings("resource")
  public static <T> T throwDadsApiExceptionOrReturn(T fallbackReturn, HttpResponse response) throws IOException {
    Reader reader = null;
    // The entity stream is read once and closed on every exit, so callers cannot read the body
    // again afterwards.
    try {
      reader = new InputStreamReader(response.getEntity().getContent(), Charsets.UTF_8);
      // A body that is not valid JSON yields null from json-simple, so the fallback is returned;
      // valid JSON that is not an object throws ClassCastException.
      JSONObject jsonObject = (JSONObject) JSONValue.parse(reader);
      if (jsonObject != null) {
        JSONObject errorJson = (JSONObject) jsonObject.get(DADS_JSON_ERROR_KEY);
        if (errorJson != null) {
          String message = (String) errorJson.get(DADS_JSON_ERROR_MESSAGE_KEY);
          if (message != null) {
            // Only an "error" object holding a string "message" becomes an exception; every other
            // shape returns fallbackReturn.
            throw new DadsApiException(message);
          }
        }
      }
    } finally {
      IOUtils.closeQuietly(reader);
    }
    return fallbackReturn;
  }

  public DadsApiException(String message) {
    super(message);
  }
}
