/*
 * Parses three JSON shapes of release summary, each mapped to a different ReleaseSummary
 * constructor: the list entry, the single release summary and the access summary. Fields a shape
 * lacks are filled by ReleaseSummary with null or its -1 marker, so callers must know which shape
 * produced a summary before reading its counts or dates. Timestamps are epoch seconds converted
 * through ApiUtils, and counts are read as Long.
 */
package com.crashlytics.api.ota;

import com.crashlytics.api.ApiUtils;
import com.crashlytics.reloc.org.json.simple.JSONArray;
import com.crashlytics.reloc.org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReleaseSummariesJsonTransform {
  private static final String EXTERNAL_ID = "external_id";
  private static final String INSTANCE_IDENTIFIER = "instance_identifier";
  private static final String TESTER_COUNT = "tester_count";
  private static final String TESTER_WITH_INSTALL_COUNT = "tester_with_install_count";
  private static final String OPEN_INVITATION_COUNT = "open_invitation_count";
  private static final String DISTRIBUTED_AT = "distributed_at";
  private static final String RECEIVED_AT = "received_at";
  private static final String LAST_ACTIVITY_AT = "last_activity_at";
  private static final String DISPLAY_VERSION = "display_version";
  private static final String BUILD_VERSION = "build_version";
  private static final String ACCESS_ENABLED_FROM = "access_enabled_from";

  /**
   * Flattens every array value of the object into one list and ignores the keys. Order follows the
   * map's key iteration, then array order; for example, two keys holding 2 and 3 entries give 5
   * summaries.
   */
  public List<ReleaseSummary> createReleaseSummariesFrom(JSONObject jsonObj) {
    if (jsonObj == null) {
      return null;
    }

    List<ReleaseSummary> releaseSummaries = new ArrayList<>();
    for (Object key : jsonObj.keySet()) {
      JSONArray jsonReleaseSummaries = (JSONArray) jsonObj.get(key);
      // Each value must be an array, so a null or non-array value throws.
      for (Object releaseObj : jsonReleaseSummaries) {
        JSONObject jsonReleaseSummary = (JSONObject) releaseObj;
        releaseSummaries.add(createListReleaseSummaryFrom(jsonReleaseSummary));
      }
    }
    return releaseSummaries;
  }

  /**
   * List entries nest version data: build_version is an object holding both display_version and
   * build_version. The install count is left at -1.
   */
  public ReleaseSummary createListReleaseSummaryFrom(JSONObject jsonObj) {
    String externalId = (String) jsonObj.get(EXTERNAL_ID);
    String instanceIdentifier = (String) jsonObj.get(INSTANCE_IDENTIFIER);
    long testerCount = (Long) jsonObj.get(TESTER_COUNT);
    long openInvitationCount = (Long) jsonObj.get(OPEN_INVITATION_COUNT);
    Date receivedAt = ApiUtils.dateFromEpochSeconds((Long) jsonObj.get(RECEIVED_AT));
    Date lastActivityAt =
      ApiUtils.dateFromEpochSeconds((Long) jsonObj.get(LAST_ACTIVITY_AT));
    JSONObject jsonBuildVersion = (JSONObject) jsonObj.get(BUILD_VERSION);
    String displayVersion = (String) jsonBuildVersion.get(DISPLAY_VERSION);
    String buildVersion = (String) jsonBuildVersion.get(BUILD_VERSION);

    return new ReleaseSummary(externalId, instanceIdentifier, testerCount, openInvitationCount,
      receivedAt, lastActivityAt, displayVersion, buildVersion);
  }

  /**
   * Here the versions are top-level fields, and distributed_at is stored in the summary's
   * receivedAt field. The externalId and lastActivityAt fields stay null.
   */
  public ReleaseSummary createSingleReleaseSummaryFrom(JSONObject jsonObj) {
    String instanceIdentifier = (String) jsonObj.get(INSTANCE_IDENTIFIER);
    long testerCount = (Long) jsonObj.get(TESTER_COUNT);
    long testerWithInstallCount = (Long) jsonObj.get(TESTER_WITH_INSTALL_COUNT);
    long openInvitationCount = (Long) jsonObj.get(OPEN_INVITATION_COUNT);
    Date distributedAt =
        ApiUtils.dateFromEpochSeconds((Long) jsonObj.get(DISTRIBUTED_AT));
    String displayVersion = (String) jsonObj.get(DISPLAY_VERSION);
    String buildVersion = (String) jsonObj.get(BUILD_VERSION);

    return new ReleaseSummary(instanceIdentifier, testerCount, testerWithInstallCount,
      openInvitationCount, distributedAt, displayVersion, buildVersion);
  }

  /**
   * The access form has no counts, so all three are -1 and getPeopleCount returns -2.
   */
  public ReleaseSummary createAccessReleaseSummaryFrom(JSONObject jsonObj) {
    String instanceIdentifier = (String) jsonObj.get(INSTANCE_IDENTIFIER);
    Date distributedAt =
        ApiUtils.dateFromEpochSeconds((Long) jsonObj.get(DISTRIBUTED_AT));
    String displayVersion = (String) jsonObj.get(DISPLAY_VERSION);
    String buildVersion = (String) jsonObj.get(BUILD_VERSION);
    String accessEnabledFrom = (String) jsonObj.get(ACCESS_ENABLED_FROM);

    return new ReleaseSummary(instanceIdentifier, distributedAt, displayVersion, buildVersion, accessEnabledFrom);
  }
}
