/*
 * Immutable analytics screen view made through its Builder. The screen name is required by the
 * builder constructor, and kit, feature and organization id start absent and are set by chained
 * calls. A null passed to a setter resets that field to absent. build() copies the builder fields
 * and records the JVM's os.name as the platform.
 */
package com.crashlytics.api;

import com.crashlytics.reloc.com.google.common.base.Optional;

public class GoogleAnalyticsScreenView
{
  public final String screenName;
  public final Optional<String> optionalKitName;
  public final Optional<String> optionalFeatureName;
  public final Optional<String> optionalOrganizationId;
  public final String platform;

  private GoogleAnalyticsScreenView(Builder builder)
  {
    this.screenName = builder.screenName;

    this.optionalKitName = builder.optionalKitName;
    this.optionalFeatureName = builder.optionalFeatureName;
    this.optionalOrganizationId = builder.optionalOrganizationId;

    // Read when the screen view is built, and null if the os.name property is not set.
    this.platform = System.getProperty("os.name");
  }

  public String toString()
  {
    return "GoogleAnalyticsScreenView{screenName='" + this.screenName + '\'' + ", optionalKitName=" + this.optionalKitName + ", optionalFeatureName=" + this.optionalFeatureName + ", optionalOrganizationId=" + this.optionalOrganizationId + ", platform=" + this.platform + '}';
  }

  public static class Builder
  {
    private final String screenName;
    private Optional<String> optionalKitName = Optional.absent();

    private Optional<String> optionalFeatureName = Optional.absent();
    private Optional<String> optionalOrganizationId = Optional.absent();

    public Builder(String screenName) {
      this.screenName = screenName;
    }

    /**
     * Chained setters return the same builder, and a null argument resets the field to absent.
     */
    public Builder kitName(String kitName) {
      this.optionalKitName = Optional.fromNullable(kitName);
      return this;
    }

    public Builder featureName(String featureName) {
      this.optionalFeatureName = Optional.fromNullable(featureName);
      return this;
    }

    public Builder organizationId(String organizationId) {
      this.optionalOrganizationId = Optional.fromNullable(organizationId);
      return this;
    }

    /**
     * Each call makes a new screen view from the builder's current fields.
     */
    public GoogleAnalyticsScreenView build() {
      return new GoogleAnalyticsScreenView(this);
    }
  }
}
