/*
 * Sorts people newest-first by overall status date; both dates must be non-null.
 */
package com.crashlytics.api.ota;

import java.util.Comparator;

public class PersonModifiedAtComparator implements Comparator<Person> {
  @Override
  public int compare(Person p1, Person p2) {
    return p2.overallStatusModifiedAt.compareTo(p1.overallStatusModifiedAt);
  }
}
