/*
 * Holds one device's descriptive strings in public final fields, filled either directly or by
 * reading fixed keys from a JSON object.
 */
package com.crashlytics.api.ota;

import com.crashlytics.reloc.org.json.simple.JSONObject;

public class Device {
  /**
   * The key constants are not final; the JSON constructor reads whatever values they hold when it
   * runs.
   */
  public static String JSON_IDENTIFIER = "identifier";
  public static String JSON_MANUFACTURER = "manufacturer";
  public static String JSON_MODEL = "model";
  public static String JSON_MODEL_NAME = "model_name";
  public static String JSON_NAME = "name";
  public static String JSON_OS_VERSION = "os_version";
  public static String JSON_STATUS = "status";
  public static String JSON_UI_IDIOM = "ui_idiom";
  
  public final String identifier;
  
  public final String manufacturer;
  
  public final String model;
  
  public final String modelName;
  
  public final String name;
  
  public final String osVersion;
  
  public final String status;
  
  public final String uiIdiom;
  
  /**
   * Each value is cast to String: a missing key gives null, while a non-string value makes the
   * cast throw ClassCastException.
   */
  public Device(JSONObject json) {
    this((String)json.get(JSON_IDENTIFIER),
         (String)json.get(JSON_MANUFACTURER),
         (String)json.get(JSON_MODEL),
         (String)json.get(JSON_MODEL_NAME),
         (String)json.get(JSON_NAME),
         (String)json.get(JSON_OS_VERSION),
         (String)json.get(JSON_STATUS),
         (String)json.get(JSON_UI_IDIOM));
    
  }
  
  /**
   * Stores the arguments as given, nulls included, in field order.
   */
  public Device(String identifier, String manufacturer, String model, String modelName, String name, String osVersion, String status, String uiIdiom) {
    this.identifier = identifier;
    this.manufacturer = manufacturer;
    this.model = model;
    this.modelName = modelName;
    this.name = name;
    this.osVersion = osVersion;
    this.status = status;
    this.uiIdiom = uiIdiom;
  }
}
