/*
 * Holds one event's name, time and build instance id in public final fields, stored as given.
 */
package com.crashlytics.api.ota;

import java.util.Date;

public class PersonEvent {
  public final String event;
  
  public final Date eventAt;
  
  public final String buildInstanceId;
  
  public PersonEvent(String event, Date eventAt, String buildInstanceId) {
    this.event = event;
    this.eventAt = eventAt;
    this.buildInstanceId = buildInstanceId;
  }
}
