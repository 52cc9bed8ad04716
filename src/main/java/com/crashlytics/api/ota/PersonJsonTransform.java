/*
 * Turns a parsed JSON person object into a Person by reading scalar fields directly and handing
 * nested parts to private helpers: events, devices, groups (through PersonGroupJsonTransform's
 * short form) and an optional invitation. Missing arrays become empty lists and a missing
 * invitation becomes null, so a Person always gets non-null event, device and group lists.
 * Timestamps are epoch seconds converted with ApiUtils. The only state is the group transform, so
 * one instance can be reused across people.
 */
package com.crashlytics.api.ota;

import com.crashlytics.api.ApiUtils;
import com.crashlytics.reloc.org.json.simple.JSONArray;
import com.crashlytics.reloc.org.json.simple.JSONObject;
import com.crashlytics.tools.utils.NumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PersonJsonTransform {
  private static final String ID = "id";
  private static final String EMAIL_STATUS = "email_status";
  private static final String INVITATION_ID = "invitation_id";
  private static final String OVERALL_STATUS_MODIFIED_AT = "overall_status_modified_at";
  private static final String EMAIL = "email";
  private static final String EVENTS = "events";
  private static final String NAME = "name";
  private static final String OVERALL_STATUS = "overall_status";
  private static final String DEVICES = "devices";
  private static final String INVITATION = "invitation";
  private static final String ACCESS = "access";
  private static final String GROUPS = "groups";
  private static final String DELETION_STATUS = "deletion_status";

  // for PersonInvitation
  private static final String STATUS = "status";
  private static final String MODIFIED_AT = "modified_at";

  // for PersonEvent
  private static final String EVENT = "event";
  private static final String EVENT_AT = "event_at";
  private static final String BUILD_INSTANCE_ID = "build_instance_id";

  private final PersonGroupJsonTransform _groupTransform = new PersonGroupJsonTransform();

  public Person createPersonFrom(JSONObject jsonPerson) {
    if (jsonPerson == null) {
      return null;
    }
    // Numeric ids are read as Long, which is how the JSON parser yields integers, and turned into
    // strings through NumberUtils.
    String id = NumberUtils.toString((Long) jsonPerson.get(ID));
    String emailStatus = (String) jsonPerson.get(EMAIL_STATUS);
    String invitationId = NumberUtils.toString((Long) jsonPerson.get(INVITATION_ID));

    // The modification time is optional, so without the key the Person's date stays null. This
    // matters to PersonModifiedAtComparator, since it calls compareTo on this date.
    Long modifiedAt = (Long) jsonPerson.get(OVERALL_STATUS_MODIFIED_AT);
    Date overallStatusModifiedAt = null;
    if (modifiedAt != null) {
      overallStatusModifiedAt = ApiUtils.dateFromEpochSeconds(modifiedAt);
    }

    String email = (String) jsonPerson.get(EMAIL);

    List<PersonEvent> events = new ArrayList<>();
    JSONArray jsonEvents = (JSONArray) jsonPerson.get(EVENTS);
    if (jsonEvents != null) {
      // Each entry must be a JSON object. A null entry yields a null event in the list, because
      // events, unlike groups, are not filtered.
      for (Object obj : jsonEvents) {
        JSONObject jsonEvent = (JSONObject) obj;
        events.add(createPersonEventFrom(jsonEvent));
      }
    }

    String name = (String) jsonPerson.get(NAME);
    String overallStatus = (String) jsonPerson.get(OVERALL_STATUS);
    String access = (String) jsonPerson.get(ACCESS);
    String deletionStatus = (String) jsonPerson.get(DELETION_STATUS);
    List<Device> devices = createDevicesFrom((JSONArray) jsonPerson.get(DEVICES));
    List<PersonGroup> groups = createGroupsFrom((JSONArray) jsonPerson.get(GROUPS));
    PersonInvitation personInvitation =
        createPersonInvitationFrom((JSONObject) jsonPerson.get(INVITATION));

    return new Person(id, emailStatus, invitationId, overallStatusModifiedAt, email, events,
        name, overallStatus, devices, personInvitation, access, groups, deletionStatus);
  }

  /**
   * Returns an immutable empty list when the key is absent. Otherwise it builds one Device per
   * array entry from the raw JSON object.
   */
  private List<Device> createDevicesFrom(JSONArray jsonDevices) {
    if (jsonDevices == null) {
      return Collections.emptyList();
    }
    List<Device> devices = new ArrayList<>(jsonDevices.size());
    for (Object obj : jsonDevices) {
      JSONObject jsonDevice = (JSONObject) obj;
      devices.add(new Device(jsonDevice));
    }
    return devices;
  }

  /**
   * Uses the short group form, with id and name only. Null entries are skipped, so the list can be
   * shorter than the array.
   */
  private List<PersonGroup> createGroupsFrom(JSONArray jsonGroups) {
    if (jsonGroups == null) {
      return Collections.emptyList();
    }
    List<PersonGroup> groups = new ArrayList<>(jsonGroups.size());
    for (Object obj : jsonGroups) {
      JSONObject jsonGroup = (JSONObject) obj;
      PersonGroup personGroup = _groupTransform.createGroupFrom(jsonGroup);
      if (personGroup != null) {
        groups.add(personGroup);
      }
    }
    return groups;
  }

  /**
   * Converts event_at from epoch seconds. Unlike the person's own modification time, this value is
   * passed to ApiUtils without a null check.
   */
  private PersonEvent createPersonEventFrom(JSONObject jsonObject) {
    if (jsonObject == null) {
      return null;
    }

    String event = (String) jsonObject.get(EVENT);
    Date eventAt = ApiUtils.dateFromEpochSeconds((Long) jsonObject.get(EVENT_AT));
    String buildInstanceId = (String) jsonObject.get(BUILD_INSTANCE_ID);

    return new PersonEvent(event, eventAt, buildInstanceId);
  }

  private PersonInvitation createPersonInvitationFrom(JSONObject jsonObject) {
    if (jsonObject == null) {
      return null;
    }

    // The id is unboxed directly into a long, so an invitation object without an id throws
    // NullPointerException.
    long id = (Long) jsonObject.get(ID);
    String status = (String) jsonObject.get(STATUS);
    Date modifiedAt = ApiUtils.dateFromEpochSeconds((Long) jsonObject.get(MODIFIED_AT));

    return new PersonInvitation(id, status, modifiedAt);
  }
}
