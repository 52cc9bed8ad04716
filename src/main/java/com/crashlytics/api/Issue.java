/*
 * Holds one crash-reporting issue, built either from explicit values or from a json-simple object
 * whose keys are the public JSON_ constants. The JSON constructor casts each numeric field from
 * Long to int and maps event_type through EventType.parseEventType, then delegates to the value
 * constructor, which also derives a shortened subtitle. After construction the impact level,
 * subtitle and counts can be changed through setters, while the other fields stay fixed.
 */
package com.crashlytics.api;

import com.crashlytics.reloc.org.json.simple.JSONObject;

public class Issue
{
  public static enum EventType
  {
    CRASH("CRASHES"), NONFATAL("NON-FATALS");

    /**
     * Compares the raw event_type value with CRASH_EVENT and NONFATAL_EVENT. Any other value, or a
     * missing key that arrives as null, yields a null EventType.
     */
    private static EventType parseEventType(Long eventType)
    {
      EventType returnEventType = null;
      if (Issue.CRASH_EVENT == eventType)
      {
        returnEventType = EventType.CRASH;
      }
      else if (Issue.NONFATAL_EVENT == eventType)
      {
        returnEventType = EventType.NONFATAL;
      }
      return returnEventType;
    }

    /**
     * Display label for the event type, such as "CRASHES" for CRASH.
     */
    public final String name;

    EventType(String name)
    {
      this.name = name;
    }
  }

  /**
   * Numeric event_type codes that parseEventType matches against.
   */
  private final static  Long CRASH_EVENT   = 1L;
  private final static  Long NONFATAL_EVENT= 2L;

  public static String JSON_ISSUE_DISPLAY_ID             = "display_id";
  public static String JSON_ISSUE_IMPACT_LEVEL           = "impact_level";
  public static String JSON_ISSUE_TITLE                  = "title";
  public static String JSON_ISSUE_SUBTITLE               = "subtitle";
  public static String JSON_ISSUE_CRASH_COUNT            = "crashes_count";
  public static String JSON_ISSUE_BUILD                  = "build";
  public static String JSON_ISSUE_URL                    = "url";
  public static String JSON_ISSUE_IMPACTED_DEVICES_COUNT = "impacted_devices_count";
  public static String JSON_EVENT_TYPE                   = "event_type";

  private final App   _application;
  private int         _impactLevel;
  private final String _title;
  private String       _subtitle;
  private int          _count;
  private int          _impactedDeviceCount;
  private final int    _displayId;
  private final String _build;
  private final String _url;
  private String _shortSubTitle;
  private EventType   _eventType;

  public Issue(App aApplication, int impactLevel, String title, String subtitle,
    int count, int impactedDeviceCount, int displayId, String build, String url, EventType aEventType)
  {
    _application = aApplication;
    _impactLevel = impactLevel;
    _title       = title;
    _subtitle    = subtitle;
    _count       = count;
    _impactedDeviceCount = impactedDeviceCount;
    _displayId   = displayId;
    _build       = build;
    _url         = url;
    _eventType   = aEventType;

    // Keeps the last two dot-separated segments of the subtitle. For "com.example.Foo.bar" the
    // last dot is at 15, and the prefix "com.example.Foo" has its last dot at 11, so the result
    // starts at 12 and is "Foo.bar". With no dot, both searches give -1, the start becomes 0 and
    // the whole subtitle is kept. The subtitle must be non-null.
    _shortSubTitle= _subtitle.substring(subtitle.substring(0, Math.max(0, subtitle.lastIndexOf('.'))).lastIndexOf('.') + 1);
  }

  @SuppressWarnings("unchecked")
  public Issue(JSONObject json, App aApplication)
  {
    // Every numeric key must be present, since each Long is unboxed with intValue.
    this (
      aApplication,
      ((Long)json.get(JSON_ISSUE_IMPACT_LEVEL)).intValue(),
      (String)json.get(JSON_ISSUE_TITLE),
      (String)json.get(JSON_ISSUE_SUBTITLE),
      ((Long)json.get(JSON_ISSUE_CRASH_COUNT)).intValue(),
      ((Long)json.get(JSON_ISSUE_IMPACTED_DEVICES_COUNT)).intValue(),
      ((Long)json.get(JSON_ISSUE_DISPLAY_ID)).intValue(),
      (String)json.get(JSON_ISSUE_BUILD),
      (String)json.get(JSON_ISSUE_URL),
      EventType.parseEventType((Long)json.get(JSON_EVENT_TYPE)));
  }

  public App    getApplication()        { return _application; }
  public int    getImpactLevel()        { return _impactLevel; }
  public void   setImpactLevel(int aImpactLevel) { _impactLevel = aImpactLevel; }
  public String getTitle()              { return _title; }
  public String getSubtitle()           { return _subtitle; }
  public String getShortSubtitle()      { return _shortSubTitle; }
  public void   setSubtitle(String aSubTitle) { _subtitle = aSubTitle; }
  public int    getCount()              { return _count; }
  public void   setCount(int aCount)    { _count = aCount; }
  public int    getImpactedDeviceCount(){ return _impactedDeviceCount; }
  public void   setImpactedDeviceCount(int aDeviceCount) { _impactedDeviceCount = aDeviceCount; }
  public int    getDisplayId()          { return _displayId; }
  public String getBuild()              { return _build; }
  /**
   * Takes the text between the last '(' and the last ')' of the build string as the version, so
   * "1.2 (34)" gives 34. A build without '(' gives 0. The text between the parentheses must parse
   * as an int.
   */
  public int    getVersion()            {
    String version = (_build.lastIndexOf('(') > -1) ? _build.substring(_build.lastIndexOf('(') + 1,
                                         _build.lastIndexOf(')')) : "0";
      return Integer.parseInt(version);}
  public String getUrl()                { return _url; }
  public EventType getEventType()       { return _eventType; }
}
