/*
 * Immutable analytics event made through its Builder. Category and action are required constructor
 * arguments of the builder. Label, value, kit, feature and organization id start absent and are
 * set by chained calls, where a null turns a field back to absent. build() copies the builder
 * fields, and the event also records the JVM's os.name as its platform, which the form transformer
 * sends last.
 */
package com.crashlytics.api;

import com.crashlytics.reloc.com.google.common.base.Optional;

public class GoogleAnalyticsEvent
{
  public final String category;
  public final String action;
  public final Optional<String> optionalLabel;
  public final Optional<Integer> optionalValue;
  public final Optional<String> optionalKitName;
  public final Optional<String> optionalFeatureName;
  public final Optional<String> optionalOrganizationId;
  public final String platform;

  /**
   * Private, so events can be made only through Builder.build().
   */
  private GoogleAnalyticsEvent(Builder builder)
  {
    this.category = builder.category;
    this.action = builder.action;
    this.optionalLabel = builder.optionalLabel;
    this.optionalValue = builder.optionalValue;

    this.optionalKitName = builder.optionalKitName;
    this.optionalFeatureName = builder.optionalFeatureName;
    this.optionalOrganizationId = builder.optionalOrganizationId;

    // Read when the event is built, and null if the os.name property is not set.
    this.platform = System.getProperty("os.name");
  }

  public String toString()
  {
    return "GoogleAnalyticsEvent{category='" + this.category + '\'' + ", action='" + this.action + '\'' + ", optionalLabel=" + this.optionalLabel + ", optionalValue=" + this.optionalValue + ", optionalKitName=" + this.optionalKitName + ", optionalFeatureName=" + this.optionalFeatureName + ", optionalOrganizationId=" + this.optionalOrganizationId + ", platform=" + this.platform + '}';
  }

  public static class Builder
  {
    private final String category;
    private final String action;
    /**
     * Every optional starts absent, so unset fields are left out of the form data.
     */
    private Optional<String> optionalLabel = Optional.absent();
    private Optional<Integer> optionalValue = Optional.absent();
    private Optional<String> optionalKitName = Optional.absent();

    private Optional<String> optionalFeatureName = Optional.absent();
    private Optional<String> optionalOrganizationId = Optional.absent();

    public Builder(String category, String action) {
      this.category = category;
      this.action = action;
    }

    /**
     * Passing null resets the label to absent instead of storing a null.
     */
    public Builder label(String label) {
      this.optionalLabel = Optional.fromNullable(label);
      return this;
    }

    /**
     * Zero is accepted and any negative number throws, for example value(-1); the value is sent as
     * text by the transformer.
     */
    public Builder value(int value) {
      if (value < 0) {
        throw new IllegalArgumentException("value must not be negative");
      }
      this.optionalValue = Optional.of(Integer.valueOf(value));
      return this;
    }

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
     * Each call makes a new event from the builder's current fields, so one builder can produce
     * several events.
     */
    public GoogleAnalyticsEvent build() {
      return new GoogleAnalyticsEvent(this);
    }
  }
}
