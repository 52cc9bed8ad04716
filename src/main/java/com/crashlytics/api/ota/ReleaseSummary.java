/*
 * Final-field record of a release summary with three public constructors matching the three JSON
 * shapes parsed in ReleaseSummariesJsonTransform, all passing through one private constructor.
 * Counts a shape does not supply hold -1 rather than zero. An integer form of the build version is
 * computed once at construction.
 */
package com.crashlytics.api.ota;

import com.crashlytics.tools.utils.NumberUtils;

import java.util.Date;

public class ReleaseSummary {

  /**
   * Marks counts the source shape does not provide. It is not a real count, so arithmetic on it in
   * getPeopleCount gives negative results.
   */
  private static final int UNINITIALIZED_NUMBER = -1;
  private static final String RELEASE = "release";

  public final String externalId;
  public final String instanceIdentifier;
  public final long testerCount;
  public final long testerWithInstallCount;
  public final long openInvitationCount;
  public final Date receivedAt;
  public final Date lastActivityAt;
  public final String displayVersion;
  public final String buildVersion;
  public final int buildVersionAsInt;
  public final String accessEnabledFrom;

  public ReleaseSummary(String externalId, String instanceIdentifier,
      long testerCount, long openInvitationCount, Date receivedAt, Date lastActivityAt,
      String displayVersion, String buildVersion) {
    this(externalId, instanceIdentifier, testerCount, UNINITIALIZED_NUMBER, openInvitationCount,
        receivedAt, lastActivityAt, displayVersion, buildVersion, null);
  }

  public ReleaseSummary(String instanceIdentifier, long testerCount,
      long testerWithInstallCount, long openInvitationCount, Date distributedAt,
      String displayVersion, String buildVersion) {
    // The distribution time is passed in the receivedAt position, so receivedAt means distribution
    // time for summaries built this way.
    this(null, instanceIdentifier, testerCount, testerWithInstallCount, openInvitationCount,
        distributedAt, null, displayVersion, buildVersion, null);
  }

  public ReleaseSummary(String instanceIdentifier, Date distributedAt, String displayVersion,
      String buildVersion, String accessEnabledFrom) {
    this(null, instanceIdentifier, UNINITIALIZED_NUMBER, UNINITIALIZED_NUMBER,
        UNINITIALIZED_NUMBER, distributedAt, null, displayVersion, buildVersion, accessEnabledFrom);
  }

  private ReleaseSummary(String externalId, String instanceIdentifier, long testerCount,
      long testerWithInstallCount, long openInvitationCount, Date receivedAt, Date lastActivityAt,
      String displayVersion, String buildVersion, String accessEnabledFrom) {
    this.externalId = externalId;
    this.instanceIdentifier = instanceIdentifier;
    this.testerCount = testerCount;
    this.testerWithInstallCount = testerWithInstallCount;
    this.openInvitationCount = openInvitationCount;
    this.receivedAt = receivedAt;
    this.lastActivityAt = lastActivityAt;
    this.displayVersion = displayVersion;
    this.buildVersion = buildVersion;
    // Passes 0 as the fallback argument to NumberUtils.toInt, and the original string is kept in
    // buildVersion.
    this.buildVersionAsInt = NumberUtils.toInt(buildVersion, 0);
    this.accessEnabledFrom = accessEnabledFrom;
  }

  public long getPeopleCount() {
    // Example: 5 testers and 2 open invitations give 7, while with both at -1 the result is -2.
    return testerCount + openInvitationCount;
  }

  public boolean isAccessEnabledFromRelease() {
    // Calling equals on the constant makes a null accessEnabledFrom, as non-access summaries have,
    // return false.
    return RELEASE.equals(accessEnabledFrom);
  }
}
