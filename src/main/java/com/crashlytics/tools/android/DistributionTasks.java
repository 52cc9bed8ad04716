/*
 * Uploads an APK as a distribution. It checks that the file exists and reads build properties from
 * the APK. It then splits the comma-separated email and group values, wraps the release notes
 * text, and sends it all through a DistributionController. Every failure, whether a missing file,
 * missing build info, a rejected upload, a service error, an I/O error or an authentication error,
 * is logged as a warning and rethrown as a DistributionException. Its message begins with
 * DeveloperTools.CRASHLYTICS_HALTED.
 */
package com.crashlytics.tools.android;

import com.crashlytics.api.AppRelease;
import com.crashlytics.api.AuthenticationException;
import com.crashlytics.api.WebApi;
import com.crashlytics.api.ota.DadsApiException;
import com.crashlytics.api.ota.DistributionController;
import com.crashlytics.tools.android.exception.DistributionException;
import com.crashlytics.tools.utils.ApkUtils;
import com.crashlytics.tools.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class DistributionTasks {

    /**
     * These message fragments are appended after the halted prefix, so each reads as the rest of
     * one sentence.
     */
    static final String CRASHLYTICS_FAILED_DIST_UPLOAD_REASON = "had a problem uploading the distribution.";
    static final String CRASHLYTICS_FAILED_CHECK_NETWORK = "Please check network connectivity and try again.";
    static final String CRASHLYTICS_FAILED_REAUTHENTICATE = "Please reauthenticate and try again.";
    static final String APK_NOT_FOUND_MSG = "can't find the specified file: ";
    static final String NO_BUILD_INFO_MSG = "can't extract Crashlytics build info from the APK: ";
    static final String INVALID_INPUT_MSG = "The upload distribution task failed because it received invalid input.";

    public static void uploadDistribution(String apiKey, String buildSecret, File apkFile, String emails,
                                           String groups, String releaseNotesBody, boolean sendNotifications, WebApi webApi)
            throws DistributionException {
        try {
            DeveloperTools.logD("Uploading distribution at " + apkFile.getAbsolutePath());

            // isFile also rejects a path that names a directory.
            if (!apkFile.isFile()) {
                final String errorMessage = DeveloperTools.CRASHLYTICS_HALTED + APK_NOT_FOUND_MSG + apkFile.getAbsolutePath();
                DeveloperTools.logW(errorMessage, null);
                throw new DistributionException(errorMessage);
            }

            // A null result means the APK has no readable build info, and the upload stops before
            // any network call.
            AppRelease appRelease = ApkUtils.readBuildPropertiesFromApk(apkFile);

            if (appRelease == null) {
                final String errorMessage = DeveloperTools.CRASHLYTICS_HALTED + NO_BUILD_INFO_MSG + apkFile.getAbsolutePath();
                DeveloperTools.logW(errorMessage, null);
                throw new DistributionException(errorMessage);
            }

            // A null value stays null rather than becoming an empty list, so the builder gets no
            // list at all.
            final List<String> emailsList = emails == null ? null : StringUtils.extractTrimmedStringsFromCommaDelimitedValue(emails);
            final List<String> groupsList = groups == null ? null : StringUtils.extractTrimmedStringsFromCommaDelimitedValue(groups);
            // Notes are sent with the format "text"; null notes mean none are set.
            final com.crashlytics.api.ota.ReleaseNotes notes = releaseNotesBody == null ? null : new com.crashlytics.api.ota.ReleaseNotes("text", releaseNotesBody);

            final DistributionController controller = new DistributionController.Builder(
                    webApi,
                    apiKey,
                    buildSecret,
                    appRelease,
                    DistributionController.MAX_UPDATE_ACCESS_ENTRIES)
                    .setDistributionFile(apkFile)
                    .setEmails(emailsList)
                    .setGroupIds(groupsList)
                    .setReleaseNotes(notes)
                    .setSendNotifications(sendNotifications)
                    .build();

            // A false result means the upload was refused without an exception. It is reported as
            // invalid input and points the user to the support email.
            final boolean result = controller.uploadDistribution();
            if (!result) {
                final String reason = INVALID_INPUT_MSG + " Contact " + DeveloperTools.getSupportEmail() + " for help.";
                DeveloperTools.logW(reason, null);
                throw new DistributionException(reason);
            }

            DeveloperTools.logD("Distribution uploaded.");
        } catch (DadsApiException e) {
            DeveloperTools.logW("Crashlytics " + CRASHLYTICS_FAILED_DIST_UPLOAD_REASON + " " + e.getMessage(), null);
            throw new DistributionException(DeveloperTools.CRASHLYTICS_HALTED + CRASHLYTICS_FAILED_DIST_UPLOAD_REASON + e.getMessage());
        } catch (IOException e) {
            DeveloperTools.logW("Crashlytics " + CRASHLYTICS_FAILED_DIST_UPLOAD_REASON, e);
            throw new DistributionException(DeveloperTools.CRASHLYTICS_HALTED + CRASHLYTICS_FAILED_DIST_UPLOAD_REASON + CRASHLYTICS_FAILED_CHECK_NETWORK, e);
        } catch (AuthenticationException e) {
            DeveloperTools.logW("Crashlytics " + CRASHLYTICS_FAILED_DIST_UPLOAD_REASON, e);
            throw new DistributionException(DeveloperTools.CRASHLYTICS_HALTED + CRASHLYTICS_FAILED_DIST_UPLOAD_REASON + CRASHLYTICS_FAILED_REAUTHENTICATE, e);
        }
    }

    /**
     * Holds only a static method, so no instances are made.
     */
    private DistributionTasks() { }
}
