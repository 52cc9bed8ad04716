/*
 * Builds the identifiers used for update checks from a release channel and an IDE platform.
 * Channel.get picks the channel from system properties, or else from a labs flag. Each channel
 * holds a format pattern with two %s slots. create fills that pattern twice with the platform's
 * lowercase affix, once with the managed suffix and once with the plugin suffix. It returns both
 * results together with the platform affix and its display name.
 */
package com.crashlytics.tools.android;

public class UpdateId {
  public static final String CANARY_CHANNEL_PROPERTY = "crashlytics.canary";
  public static final String STAGING_CHANNEL_PROPERTY = "crashlytics.staging";

  public final String platform;
  public final String releaseNotesId;
  public final String managedId;
  public final String pluginId;

  /**
   * Controls which tool-id we use. The channels are:
   * labs, staging, canary and fabric.
   *
   * The default channel is FABRIC but can be overridden by supplying a system
   * property.
   *
   */
  public enum Channel {
    STAGING("com.crashlytics.tools.%s.staging.%s"),
    CANARY("com.crashlytics.tools.%s.canary.%s"),
    LABS("com.crashlytics.tools.%s.labs.%s"),
    FABRIC("io.fabric.tools.%s.%s");

    public final String prefix;

    private Channel(String prefix) {
      this.prefix = prefix;
    }

    @Override
    public String toString() {
      return prefix;
    }

    /**
     * Presence of the property alone decides, whatever its value. Staging is tested before canary,
     * so if both properties are set the result is STAGING.
     */
    public static Channel get(boolean labs) {

      if (System.getProperty(STAGING_CHANNEL_PROPERTY) != null) {
        return STAGING;
      }
      if (System.getProperty(CANARY_CHANNEL_PROPERTY) != null) {
        return CANARY;
      }
      // The labs flag is consulted only when neither system property is set.
      return labs ? LABS : FABRIC;
    }
  }

  public enum Platform {
    AS("AndroidStudio", "plugin", "managed"),
    IJ("IntelliJ", "plugin", "managed"),
    ECLIPSE("Eclipse", "feature", "managed");

    public final String updateIdAffix;
    public final String releaseNotesId;
    public final String pluginIdSuffix;
    public final String managedIdSuffix;

    private Platform(String updateIdAffix, String pluginIdSuffix,
        String managedIdSuffix) {
      // Only the affix is lowercased; the release-notes id keeps the given case, so AS yields
      // "androidstudio" and "AndroidStudio".
      this.updateIdAffix = updateIdAffix.toLowerCase();
      this.releaseNotesId = updateIdAffix;
      this.pluginIdSuffix = pluginIdSuffix;
      this.managedIdSuffix = managedIdSuffix;
    }
  }

  /**
   * For CANARY and AS, managedId is "com.crashlytics.tools.androidstudio.canary.managed" and
   * pluginId ends in ".canary.plugin"; note managedId is passed before pluginId.
   */
  public static UpdateId create(Channel channel, Platform platform) {
    return new UpdateId(platform.updateIdAffix, platform.releaseNotesId,
        String.format(channel.toString(), platform.updateIdAffix,
            platform.managedIdSuffix),
        String.format(channel.toString(), platform.updateIdAffix,
            platform.pluginIdSuffix));
  }

  public UpdateId(String platform, String notesId, String managedId,
      String pluginId) {
    this.platform = platform;
    this.releaseNotesId = notesId;
    this.managedId = managedId;
    this.pluginId = pluginId;
  }
}
