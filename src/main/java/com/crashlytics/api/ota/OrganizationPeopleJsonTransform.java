package com.crashlytics.api.ota;

import com.crashlytics.reloc.org.json.simple.JSONArray;
import com.crashlytics.reloc.org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class OrganizationPeopleJsonTransform {
  private static final String TESTERS = "testers";
  
  private final PersonJsonTransform _personTransform = new PersonJsonTransform();
  
  /**
   * Create a list of Person objects from the JSON returned by the API.
   * @return The list of Persons or null if the input is null.
   */
  public List<Person> createPeopleFrom(JSONObject jsonObj) {
    if (jsonObj == null) {
      return null;
    }
    
    List<Person> people = new ArrayList<Person>();
    
    // A missing "testers" array gives an empty list, unlike null input, which gives null; each
    // element must be a JSON object or the cast throws.
    JSONArray peopleJson = (JSONArray)jsonObj.get(TESTERS);
    if (peopleJson != null) {
      for (Object jsonPerson : peopleJson) {
        people.add(_personTransform.createPersonFrom((JSONObject) jsonPerson));
      }
    }

    return people;
  }

}
