/*
 * Runs a release-distribution sequence against WebApi: optionally set release notes, grant access
 * to emails, testers and groups in size-limited batches, then optionally upload the file. A
 * Builder collects the inputs and the private constructor copies them; uploadDistribution is the
 * entry point and stops at the first step that returns false. Each step uses a build-server call
 * with key and secret when getCurrentUser is null, and otherwise a user call without the secret.
 * Progress goes to an optional ProgressIndicator: the earlier steps share the non-upload part of
 * its range, and the upload listener fills the rest.
 */
package com.crashlytics.api.ota;

import com.crashlytics.api.AppRelease;
import com.crashlytics.api.AuthenticationException;
import com.crashlytics.api.DistributionData;
import com.crashlytics.api.WebApi;
import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.com.google.common.base.Preconditions;
import com.crashlytics.reloc.com.google.common.base.Verify;
import com.crashlytics.tools.android.DeveloperTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class to manage the new release API requests to DADS.
 */
public class DistributionController {
  /**
   * The max value is the full range, and the upload portion is the top slice reserved for the file
   * transfer. For example, max 100 with an upload portion of 60 leaves 40 for the earlier steps.
   */
  public interface ProgressIndicator {
    public void setProgressMessage(final String message);
    public int getMaxProgressValue();
    public int getUploadPortionProgressValue();
    public void setProgressValue(int progress);
    public void incrementProgressValue(int incrementAmount);
  }
  
  private final WebApi _webApi;
  private final String _apiKey;
  private final String _apiSecret;
  private final AppRelease _appRelease;
  private final String _appPackageName;
  private final List<String> _testerIds;
  private final List<String> _groupIds;
  private final List<String> _emails;
  private final int _maxUpdateAccessEntries;
  private final boolean _sendNotifications;
  private final Optional<File> _distributionFileOption;
  private final Optional<ReleaseNotes> _releaseNotesOption;
  private final Optional<ProgressIndicator> _progressIndicatorOption;
  
  /**
   * Required values go through the constructor and optional ones through chainable setters. The
   * defaults are empty lists, no file, no notes, no indicator and notifications on.
   */
  public static class Builder {
    final WebApi webApi;
    final String apiKey;
    final String apiSecret;
    final AppRelease appRelease;
    List<String> testerIds = Collections.emptyList();
    List<String> groupIds = Collections.emptyList();
    List<String> emails = Collections.emptyList();
    int maxUpdateAccessEntries;
    boolean sendNotifications = true;
    File distributionFile;
    ReleaseNotes releaseNotes;
    ProgressIndicator progressIndicator;
    
    public Builder(final WebApi webApi, final String apiKey, final String apiSecret, final AppRelease appRelease, final int maxUpdateAccessEntries) {
      this.webApi = Preconditions.checkNotNull(webApi);
      this.apiKey = Preconditions.checkNotNull(apiKey);
      this.apiSecret = Preconditions.checkNotNull(apiSecret);
      this.appRelease = Preconditions.checkNotNull(appRelease);
      this.maxUpdateAccessEntries = maxUpdateAccessEntries;
      // The limit must be positive because it divides the recipient total in
      // calculatePreUploadSteps. With zero, no batch would take any entry, so the batch loop would
      // never end.
      Verify.verify(this.maxUpdateAccessEntries > 0, "maxUpdateAccessEntries must be > 0");
    }
    
    /**
     * A null list is ignored and the current list is kept; the list is held by reference until
     * build copies it.
     */
    public Builder setTesterIds(List<String> testerIds) {
      if (testerIds != null) {
        this.testerIds = testerIds;
      }
      return this;
    }
    
    public Builder setGroupIds(List<String> groupIds) {
      if (groupIds != null) {
        this.groupIds = groupIds;
      }
      return this;
    }
    
    public Builder setEmails(List<String> emails) {
      if (emails != null) {
        this.emails = emails;
      }
      return this;
    }
    
    public Builder setDistributionFile(File distributionFile) {
      this.distributionFile = distributionFile;
      return this;
    }
    
    public Builder setReleaseNotes(ReleaseNotes releaseNotes) {
      this.releaseNotes = releaseNotes;
      return this;
    }
    
    public Builder setProgressIndicator(ProgressIndicator progressIndicator) {
      this.progressIndicator = progressIndicator;
      return this;
    }
    
    public Builder setSendNotifications(boolean sendNotifications) {
      this.sendNotifications = sendNotifications;
      return this;
    }
    
    public DistributionController build() {
      return new DistributionController(this);
    }
  }

  public static final int MAX_UPDATE_ACCESS_ENTRIES = 100;

  private final WebApi.UploadProgressListener _uploadProgressListener = new WebApi.UploadProgressListener() {
    @Override
    public void bytesWritten(long bytesTotal, long bytesWritten) {
      // Maps bytes written onto the top of the range. Example: max 100, upload portion 60, and 250
      // of 1000 bytes written give 0.25 × 60 = 15, so the value becomes 15 + 40 = 55. With no
      // indicator all values are 0 and setProgressValue does nothing.
      double progressFraction = (double)bytesWritten / (double)bytesTotal;
      double fractionOfUploadPortion = progressFraction * getUploadPortionProgressValue();
      int uploadProgress = (int)Math.ceil(fractionOfUploadPortion);
      setProgressValue(uploadProgress + (getMaxProgressValue() - getUploadPortionProgressValue()));
    }
  };

  private DistributionController(final Builder builder) {
    _webApi = builder.webApi;
    _apiKey = builder.apiKey;
    _apiSecret = builder.apiSecret;
    _appRelease = builder.appRelease;
    _appPackageName = _appRelease.packageName;
    // Copies the lists so later changes to the caller's lists do not alter the batches built from
    // them.
    _testerIds = new ArrayList<String>(builder.testerIds);
    _groupIds = new ArrayList<String>(builder.groupIds);
    _emails = new ArrayList<String>(builder.emails);
    _maxUpdateAccessEntries = builder.maxUpdateAccessEntries;
    _sendNotifications = builder.sendNotifications;
    
    _distributionFileOption = Optional.fromNullable(builder.distributionFile);
    _releaseNotesOption = Optional.fromNullable(builder.releaseNotes);
    _progressIndicatorOption = Optional.fromNullable(builder.progressIndicator);
  }

  public boolean uploadDistribution() throws IOException, AuthenticationException {
    // Example: max 100, upload portion 60, a file, release notes, 150 emails and 30 testers with
    // limit 100 give a portion of 40. That makes 3 steps (2 batches plus notes) and ceil(40/3) =
    // 14 per step. With no recipients and no notes the step count is 0, but then no step
    // increments, so the quotient goes unused.
    int progressPortion = _distributionFileOption.isPresent() ?
        getMaxProgressValue() - getUploadPortionProgressValue() : getMaxProgressValue();
    int perStepProgress = (int) Math.ceil((double)progressPortion / calculatePreUploadSteps());
    boolean success;
    if (_releaseNotesOption.isPresent()) {
      setProgressMessage("Updating release notes");
      // With no signed-in user, the build-server variant that authenticates with key and secret is
      // used.
      if (_webApi.getCurrentUser() == null) {
        success = _webApi.setBuildServerReleaseNotes(_apiKey, 
                                               _apiSecret, 
                                               _appPackageName, 
                                               _appRelease.instanceIdentifier, 
                                               _appRelease.displayVersion, 
                                               _appRelease.buildVersion, 
                                               _releaseNotesOption.get()); 
      } else {
        success = _webApi.setReleaseNotes(_apiKey, 
                                          _appPackageName, 
                                          _appRelease.instanceIdentifier, 
                                          _appRelease.displayVersion, 
                                          _appRelease.buildVersion, 
                                          _releaseNotesOption.get());
      }
      // Progress advances whether or not the call succeeded.
      incrementProgressValue(perStepProgress);
    } else {
      success = true;
    }

    // A failed release-notes update skips both access and upload, so uploadDistribution returns
    // false.
    if (success) {
      success = updateAccessInBatches(perStepProgress);
    }
    if (success && _distributionFileOption.isPresent()) {
      setProgressMessage("Uploading APK");
      if (_appRelease == null) {
        throw new IllegalArgumentException("File is not an APK file with the Crashlytics SDK properly onboarded.");
      }

      DeveloperTools.logD("Uploading " + _distributionFileOption.get().getAbsolutePath() + " with metadata: " + _appRelease);
      DeveloperTools.logD("Instance identifier is: " + _appRelease.instanceIdentifier);
      // The timestamp is in whole seconds since the epoch.
      DistributionData distributionData = new DistributionData(_distributionFileOption.get(), System.currentTimeMillis() / 1000);
      // The builder's notification flag is passed only here, and upload progress is reported
      // through _uploadProgressListener.
      success = _webApi.createDistribution(_apiKey, _apiSecret, _appRelease, distributionData, _sendNotifications, _uploadProgressListener);
      DeveloperTools.logD("Distribution upload success: " + success);
    }
    DeveloperTools.logD("Distribution success: " + success);
    return success;
  }

  /**
   * Fills each batch greedily: emails first, then testers, then groups, up to the limit. Example:
   * limit 100 with 150 emails, 30 testers and 20 groups gives batch 1 of 100 emails and batch 2 of
   * 50 emails, 30 testers and 20 groups. That batch count matches calculatePreUploadSteps. Returns
   * true without any call when all lists are empty, and stops after the first failed batch.
   */
  private boolean updateAccessInBatches(int perStepProgress) throws IOException,
      AuthenticationException {
    boolean success = true;
    List<String> pendingEmails = _emails;
    List<String> pendingTesterIds = _testerIds;
    List<String> pendingGroupIds = _groupIds;
    List<String> emailsToSend;
    List<String> testerIdsToSend;
    List<String> groupIdsToSend;
    while (success && (!pendingEmails.isEmpty() || !pendingTesterIds.isEmpty() || !pendingGroupIds.isEmpty())) {
      int entriesAvailable = _maxUpdateAccessEntries;

      int emailsIndex = Math.min(pendingEmails.size(), entriesAvailable); 
      emailsToSend = pendingEmails.subList(0, emailsIndex);
      // Each pending list is a subList view over the copied ArrayLists, which are not modified
      // while the views are in use.
      pendingEmails = pendingEmails.subList(emailsToSend.size(), pendingEmails.size());
      entriesAvailable -=  emailsToSend.size();
      
      int testerIdsIndex = Math.min(pendingTesterIds.size(), entriesAvailable);
      testerIdsToSend = pendingTesterIds.subList(0, testerIdsIndex);
      pendingTesterIds = pendingTesterIds.subList(testerIdsToSend.size(), pendingTesterIds.size());
      entriesAvailable -=  testerIdsToSend.size();
      
      int groupIdsIndex = Math.min(pendingGroupIds.size(), entriesAvailable);
      groupIdsToSend = pendingGroupIds.subList(0, groupIdsIndex);
      pendingGroupIds = pendingGroupIds.subList(groupIdsToSend.size(), pendingGroupIds.size());
      success = updateAccess(emailsToSend, testerIdsToSend, groupIdsToSend, perStepProgress);
    }
    return success;
  }

  private boolean updateAccess(List<String> emails, List<String> testerIds, List<String> groupIds, int perStepProgress) throws IOException,
      AuthenticationException {
    boolean success;
    try {
      DeveloperTools.logD("Updating access for release: " + _appRelease.appName + " with emails: " + emails + " testers: " + testerIds + " groups: " + groupIds);
      setProgressMessage("Updating release information");
      // When a file follows, notification on the access change is turned off, leaving it to
      // createDistribution with the builder's flag.
      boolean sendNotifications = !_distributionFileOption.isPresent();
      if (_webApi.getCurrentUser() == null) {
        success = _webApi.updateBuildServerAccess(_apiKey, _apiSecret, _appPackageName, _appRelease.instanceIdentifier, _appRelease.displayVersion, _appRelease.buildVersion, emails, testerIds, groupIds, WebApi.AccessChange.ENABLE, sendNotifications);
      } else {
        success = _webApi.updateAccess(_apiKey, _appPackageName, _appRelease.instanceIdentifier, _appRelease.displayVersion, _appRelease.buildVersion, emails, testerIds, groupIds, WebApi.AccessChange.ENABLE, sendNotifications);
      }
    } finally {
      // This is in finally, so progress advances even when the call throws.
      incrementProgressValue(perStepProgress);
    }
    return success;
  }

  private int calculatePreUploadSteps() {
    // Example: 200 recipients with limit 100 give 2.0, so 2 steps; 201 recipients give 3.
    double stepsFraction = (double) (_emails.size() + _testerIds.size() + _groupIds.size()) / _maxUpdateAccessEntries;
    int steps = (int) Math.ceil(stepsFraction);
    return steps + (_releaseNotesOption.isPresent() ? 1 : 0);
  }

  private void incrementProgressValue(int perStepProgress) {
    if (_progressIndicatorOption.isPresent()) {
      _progressIndicatorOption.get().incrementProgressValue(perStepProgress);
    }
  }

  private void setProgressMessage(String progressMessage) {
    if (_progressIndicatorOption.isPresent()) {
      _progressIndicatorOption.get().setProgressMessage(progressMessage);
    }
  }

  /**
   * Returns 0 without an indicator, so all progress arithmetic in the class yields 0.
   */
  private int getMaxProgressValue() {
    if (_progressIndicatorOption.isPresent()) {
      return _progressIndicatorOption.get().getMaxProgressValue();
    }
    return 0;
  }

  private int getUploadPortionProgressValue() {
    if (_progressIndicatorOption.isPresent()) {
      return _progressIndicatorOption.get().getUploadPortionProgressValue();
    }
    return 0;
  }

  private void setProgressValue(int progressValue) {
    if (_progressIndicatorOption.isPresent()) {
      _progressIndicatorOption.get().setProgressValue(progressValue);
    }
  }
}
