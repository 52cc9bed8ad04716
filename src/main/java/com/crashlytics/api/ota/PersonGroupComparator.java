/*
 * Orders groups by lowercased name with empty names last; equal names compare as 0, with no
 * tiebreak.
 */
package com.crashlytics.api.ota;

import java.util.Comparator;

public class PersonGroupComparator implements Comparator<PersonGroup> {
  @Override
  public int compare(PersonGroup g1, PersonGroup g2) {
    String g1Name = g1.getNameForComparison();
    String g2Name = g2.getNameForComparison();
    if (g1Name.isEmpty() && !g2Name.isEmpty()) {
      return 1;
    }
    if (!g1Name.isEmpty() && g2Name.isEmpty()) {
      return -1;
    }
    return g1Name.compareTo(g2Name);
  }
}
