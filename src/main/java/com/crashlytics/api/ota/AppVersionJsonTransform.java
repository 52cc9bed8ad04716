package com.crashlytics.api.ota;

import com.crashlytics.reloc.org.json.simple.JSONObject;
import com.crashlytics.tools.android.DeveloperTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppVersionJsonTransform {
  static final String MAJOR = "major";
  static final String MINOR = "minor";
  static final String CREATED_AT = "created_at";
  static final String DISTRIBUTION_COUNT = "distribution_count";

  public AppVersion transform(JSONObject jsonAppVersion) {
    
    String displayVersion = (String) jsonAppVersion.get(MAJOR);
    
    int buildVersion = 0;
    try {
      // A value present but not a string throws ClassCastException, which this catch does not
      // handle.
      buildVersion = Integer.parseInt((String) jsonAppVersion.get(MINOR));
    } catch(NumberFormatException e) {
      // Missing or non-numeric value: buildVersion stays 0.
    }


    String timestampString = (String) jsonAppVersion.get(CREATED_AT);

    // The trailing 'Z' (or an offset) is read as the zone, so the time does not depend on the
    // JVM's default time zone.
    SimpleDateFormat jsonDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
    Date timestamp;

    try {
      timestamp = jsonDateFormat.parse(timestampString);
    } catch (ParseException e) {
      DeveloperTools.logE("Could not parse date string: " + timestampString, e);
      // An unparseable date falls back to the current time.
      timestamp = new Date();
    }
    
    // The count must be present as a JSON integer, which json-simple gives as Long; a missing key
    // fails unboxing with NullPointerException.
    long distributionCount = (Long)jsonAppVersion.get(DISTRIBUTION_COUNT);

    return new AppVersion(displayVersion, buildVersion, timestamp, distributionCount);
  }
}
