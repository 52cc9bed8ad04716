/*
 * Immutable holder for one release of an app: name, package, instance identifier, display version
 * and build version, all public final fields.
 */
package com.crashlytics.api;

public class AppRelease
{
  /**
   * Argument order is name, package, instance identifier, display version, build version, and
   * swapping two of these strings does not fail to compile.
   */
  public AppRelease(String aName, String pkg, String instanceIdentifier, String displayVersion, String buildVersion)
  {
    this.appName = aName;
    this.packageName = pkg;
    this.instanceIdentifier = instanceIdentifier;
    this.displayVersion = displayVersion;
    this.buildVersion = buildVersion;
  }

  public String toString()
  {
    return "AppRelease [name: " + this.appName + 
      "; package: " + this.packageName + 
      "; instanceIdentifier: " + this.instanceIdentifier + 
      "; displayVersion: " + this.displayVersion + 
      "; buildVersion: " + this.buildVersion + "]";
  }

  public final String appName;
  public final String packageName;
  public final String instanceIdentifier;
  public final String displayVersion;
  public final String buildVersion;
}
