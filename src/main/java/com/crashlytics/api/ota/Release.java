package com.crashlytics.api.ota;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Release {

  public final ReleaseSummary summary;
  public final List<String> authorizedDevices;
  public final List<Person> people;
  public final List<PersonGroup> groups;
  public final Map<String, String> links;

  private static final String SUMMARY_LINK_KEY = "summary";

  /**
   * Every collection is copied and wrapped unmodifiable, so later changes to the arguments do not
   * show here; null arguments throw.
   */
  public Release(ReleaseSummary summary, List<String> authorizedDevices,
      List<Person> people, List<PersonGroup> groups, Map<String, String> links) {
    this.summary = summary;
    this.authorizedDevices = Collections.unmodifiableList(new ArrayList<>(authorizedDevices));
    this.people = Collections.unmodifiableList(new ArrayList<>(people));
    this.groups = Collections.unmodifiableList(new ArrayList<>(groups));
    this.links = Collections.unmodifiableMap(new HashMap<>(links));
  }

  /**
   * Returns the number of people who are associated with a Release: the tester count
   * plus the open invitation count of the summary.
   */
  public long getPeopleCount() {
    return summary.getPeopleCount();
  }

  /**
   * Returns the number of people with an accepted status plus the number of testers
   * who have the app installed.
   */
  public long getAcceptedCount() {
    long acceptedTesterCount = 0;
    for (Person p : people) {
      if (p.isStatusAccepted()) {
        acceptedTesterCount++;
      }
    }
    // Installed testers come from the summary, not from the people list, so a person may be
    // counted twice.
    return acceptedTesterCount + getInstalledCount();
  }

  /**
   * Returns the number of people who have the app installed.
   */
  public long getInstalledCount() {
    // Is -1 when the summary came from the list or access form, which never set this count.
    return summary.testerWithInstallCount;
  }

  /**
   * Returns the link to the associated release summary
   */
  public String getSummaryLink() {
    return links.get(SUMMARY_LINK_KEY);
  }
}
