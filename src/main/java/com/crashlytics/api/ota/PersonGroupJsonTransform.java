/*
 * Builds PersonGroup objects from parsed JSON group objects in two shapes: a short form with only
 * id and name, used for a person's groups, and a release form that also reads access and three
 * tester counts. Both return null for a null input, and callers in this package drop those nulls.
 */
package com.crashlytics.api.ota;

import com.crashlytics.reloc.org.json.simple.JSONObject;

public class PersonGroupJsonTransform {
  private static final String ID = "id";
  private static final String NAME = "name";
  private static final String ACCESS = "access";
  private static final String TESTER_COUNT = "tester_count";
  private static final String ACTIVE_TESTER_COUNT = "active_tester_count";
  private static final String RELEASE_TESTER_COUNT = "release_tester_count";

  public PersonGroup createGroupFrom(JSONObject jsonGroup) {
    if (jsonGroup == null) {
      return null;
    }
    String id = (String) jsonGroup.get(ID);
    String name = (String) jsonGroup.get(NAME);

    return new PersonGroup(id, name);
  }

  public PersonGroup createGroupForReleaseFrom(JSONObject jsonGroup) {
    if (jsonGroup == null) {
      return null;
    }
    String id = (String) jsonGroup.get(ID);
    String name = (String) jsonGroup.get(NAME);
    String access = (String) jsonGroup.get(ACCESS);
    // Counts arrive as Long from the JSON parser and are narrowed to int, so each of the three
    // keys must be present or unboxing throws NullPointerException.
    int testerCount = ((Long) jsonGroup.get(TESTER_COUNT)).intValue();
    int activeTesterCount = ((Long) jsonGroup.get(ACTIVE_TESTER_COUNT)).intValue();
    int releaseTesterCount = ((Long) jsonGroup.get(RELEASE_TESTER_COUNT)).intValue();

    return new PersonGroup(id, name, access, testerCount, releaseTesterCount, activeTesterCount);
  }
}
