/*
 * Copies the top-level entries of a JSON object into a plain String-keyed HashMap.
 */
package com.crashlytics.api;

import com.crashlytics.reloc.org.json.simple.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class EnrollmentsJsonTransform
{
  public Map<String, Object> createEnrollmentsFrom(JSONObject enrollmentJson)
  {
    // Null input gives null, not an empty map.
    if (enrollmentJson == null) {
      return null;
    }

    Map<String, Object> enrollmentObject = new HashMap<>();

    for (Object keyObj : enrollmentJson.keySet())
    {
      // Keys are cast to String, and values are stored as the same references, so nested JSON
      // objects stay shared with the source.
      enrollmentObject.put((String)keyObj, enrollmentJson.get(keyObj));
    }

    return enrollmentObject;
  }
}
