/*
 * Orders people by lowercased name with empty names last, breaking ties on lowercased email.
 */
package com.crashlytics.api.ota;

import java.util.Comparator;

public class PersonComparator implements Comparator<Person> {
  @Override
  public int compare(Person p1, Person p2) {
    String p1Name = p1.getNameForComparison();
    String p2Name = p2.getNameForComparison();
    if (p1Name.isEmpty() && !p2Name.isEmpty()) {
      return 1;
    }
    if (!p1Name.isEmpty() && p2Name.isEmpty()) {
      return -1;
    }
    int nameComparison = p1Name.compareTo(p2Name);
    if (nameComparison == 0) {
      // Equal names and equal emails compare as 0.
      return p1.getEmailForComparison().compareTo(p2.getEmailForComparison());
    }
    return nameComparison;
  }
}
