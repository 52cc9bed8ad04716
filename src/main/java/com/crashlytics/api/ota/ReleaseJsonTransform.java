/*
 * Builds a Release from a parsed JSON release object in one of two shapes. The full form reads a
 * summary, authorized devices, person entries and links, and leaves groups empty. The access form
 * reads an access summary, entries and release groups, and leaves devices and links empty.
 * Summaries go through ReleaseSummariesJsonTransform and people through PersonJsonTransform, with
 * null persons and groups dropped.
 */
package com.crashlytics.api.ota;

import com.crashlytics.reloc.org.json.simple.JSONArray;
import com.crashlytics.reloc.org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReleaseJsonTransform {
  private static final String SUMMARY = "summary";
  private static final String AUTHORIZED_DEVICES = "authorized_devices";
  private static final String ENTRIES = "entries";
  private static final String GROUPS = "groups";
  private static final String LINKS = "links";

  private final ReleaseSummariesJsonTransform _releaseSummaryTransform =
      new ReleaseSummariesJsonTransform();
  private final PersonJsonTransform _personTransform = new PersonJsonTransform();
  private final PersonGroupJsonTransform _groupTransform = new PersonGroupJsonTransform();

  public Release createReleaseFrom(JSONObject jsonObj) {
    if (jsonObj == null) {
      return null;
    }
    // The summary object must be present, because the summary transform reads from it without a
    // null check.
    JSONObject jsonReleaseSummary = (JSONObject) jsonObj.get(SUMMARY);
    ReleaseSummary releaseSummary =
        _releaseSummaryTransform.createSingleReleaseSummaryFrom(jsonReleaseSummary);

    JSONArray jsonAuthorizedDevices = (JSONArray) jsonObj.get(AUTHORIZED_DEVICES);
    // JSONArray is a List, so it is passed through as it is. Release then copies it into its own
    // unmodifiable list.
    List<String> authorizedDevices = jsonAuthorizedDevices != null ? jsonAuthorizedDevices :
        new ArrayList<String>();
    List<Person> people = createPeopleFrom(jsonObj);
    Map<String, String> links = createLinksFrom((JSONObject) jsonObj.get(LINKS));

    return new Release(releaseSummary, authorizedDevices, people, Collections.<PersonGroup>emptyList(),
        links);
  }

  /**
   * Copies every key of the links object into a string map. A missing links object gives an empty
   * map, so getSummaryLink returns null.
   */
  private Map<String, String> createLinksFrom(JSONObject jsonObj) {
    Map<String, String> links = new HashMap<>();
    if (jsonObj != null) {
      for(Object keyObj : jsonObj.keySet()) {
        String key = (String) keyObj;
        links.put(key, (String) jsonObj.get(key));
      }
    }
    return links;
  }

  public Release createAccessReleaseFrom(JSONObject jsonObj) {
    if (jsonObj == null) {
      return null;
    }
    JSONObject jsonReleaseSummary = (JSONObject) jsonObj.get(SUMMARY);
    ReleaseSummary releaseSummary =
        _releaseSummaryTransform.createAccessReleaseSummaryFrom(jsonReleaseSummary);
    List<Person> people = createPeopleFrom(jsonObj);
    List<PersonGroup> groups = createGroupsForReleaseFrom(jsonObj);

    return new Release(releaseSummary, Collections.<String>emptyList(), people, groups,
        Collections.<String, String>emptyMap());
  }

  /**
   * Shared by both forms. It reads the entries array, which may be absent, and keeps each non-null
   * Person in array order.
   */
  private List<Person> createPeopleFrom(JSONObject jsonObj) {
    List<Person> people = new ArrayList<>();
    JSONArray jsonEntries = (JSONArray) jsonObj.get(ENTRIES);
    if (jsonEntries != null) {
      for (Object obj : jsonEntries) {
        JSONObject jsonPerson = (JSONObject) obj;
        Person person = _personTransform.createPersonFrom(jsonPerson);
        if (person != null) {
          people.add(person);
        }
      }
    }
    return people;
  }

  /**
   * Uses the release group form, so each group entry must carry all three tester counts.
   */
  private List<PersonGroup> createGroupsForReleaseFrom(JSONObject jsonObj) {
    List<PersonGroup> groups = new ArrayList<>();
    JSONArray jsonGroups = (JSONArray) jsonObj.get(GROUPS);
    if (jsonGroups != null) {
      for (Object obj : jsonGroups) {
        JSONObject jsonGroup = (JSONObject) obj;
        PersonGroup group = _groupTransform.createGroupForReleaseFrom(jsonGroup);
        if (group != null) {
          groups.add(group);
        }
      }
    }
    return groups;
  }
}
