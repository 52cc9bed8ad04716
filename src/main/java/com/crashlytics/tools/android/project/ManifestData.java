/*
 * Describes the values read from an Android manifest: application name, icon, version, components,
 * permissions, metadata, package name and API key. The constants hold metadata key names and
 * permission names. They also hold four MoPub activity entries that share one configChanges value
 * and are grouped in BASE_MOPUB_ACTIVITIES.
 */
package com.crashlytics.tools.android.project;

import com.crashlytics.reloc.com.google.common.base.Optional;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public interface ManifestData {

    public String FABRIC_API_KEY = "io.fabric.ApiKey";
    public String OPTIMIZELY_KEY = "optimizely_api_key";
    public String CRASHLYTICS_API_KEY = "com.crashlytics.ApiKey";
    public String PERMISSION_INTERNET = "android.permission.INTERNET";
    public String PERMISSION_ACCESS_NETWORK_STATE = "android.permission.ACCESS_NETWORK_STATE";
    public ActivityData ACTIVITY_MOPUB = ActivityData
            .createMopubDefault("com.mopub.mobileads.MoPubActivity");
    public ActivityData ACTIVITY_MRAID = ActivityData
            .createMopubDefault("com.mopub.mobileads.MraidActivity");
    public ActivityData ACTIVITY_MOPUB_BROWSER = ActivityData
            .createMopubDefault("com.mopub.common.MoPubBrowser");
    public ActivityData ACTIVITY_MRAID_VIDEO_PLAYER = ActivityData
            .createMopubDefault("com.mopub.mobileads.MraidVideoPlayerActivity");

    /**
     * Arrays.asList gives a fixed-size list: set works, but add or remove throws
     * UnsupportedOperationException.
     */
    public static List<ActivityData> BASE_MOPUB_ACTIVITIES = Arrays.asList(ACTIVITY_MOPUB, ACTIVITY_MRAID,
            ACTIVITY_MOPUB_BROWSER, ACTIVITY_MRAID_VIDEO_PLAYER);

    /**
     * @return the customer set application name.
     */
    String getApplicationName();

    /**
     * @return the default launcher icon file, or null if one cannot be found
     */
    File getLauncherIcon();

    /*
     * Metadata values
     */

    Optional<Integer> getVersionCode();

    String getVersionName();

    boolean declaresService(String component);

    String getMainActivity();

    String getApplicationClass();

    Hashtable<String, String> getMetaData();

    boolean hasPermission(String permission);

    boolean hasActivity(ActivityData activity);

    String getPackageName();

    /**
     * Optional, so callers must handle an absent key, whereas the project's getApiKey returns a
     * plain String.
     */
    Optional<String> getApiKey();

    /**
     * Nested in an interface, so it is implicitly public and static. The message is meant for
     * users, and the optional cause is kept for the logs.
     */
    public class ManifestIOException extends IOException {
        public ManifestIOException(String userFriendlyMessage) {
            super(userFriendlyMessage);
        }

        public ManifestIOException(String userFriendlyMessage, Throwable stackTraceForTheLogs) {
            super(userFriendlyMessage, stackTraceForTheLogs);
        }
    }

    /**
     * The fields are public and mutable, and the shared constants above are instances of this
     * class. Changing name or configChanges on one of them therefore alters it for every user of
     * that constant.
     */
    public class ActivityData {
        public static final String MOPUB_DEFAULT_CONFIG = "keyboardHidden|orientation|screenSize";
        public String name;
        public String configChanges;

        public static ActivityData createMopubDefault(String name) {
            return new ActivityData(name, MOPUB_DEFAULT_CONFIG);
        }

        public ActivityData(String name, String configChanges) {
            this.name = name;
            this.configChanges = configChanges;
        }
    }
}
