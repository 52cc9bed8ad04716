/*
 * Converts epoch seconds to a Date and holds two JSON date format patterns, one with time and one
 * date-only.
 */
package com.crashlytics.api;

import java.util.Date;

public class ApiUtils
{
  public static final String JSON_DATE_LONG_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
  public static final String JSON_DATE_SHORT_FORMAT = "yyyy-MM-dd";

  public static Date dateFromEpochSeconds(long secondsSinceEpoch)
  {
    return new Date(1000L * secondsSinceEpoch);
  }
}
