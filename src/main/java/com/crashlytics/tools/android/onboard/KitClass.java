package com.crashlytics.tools.android.onboard;

/**
 * A kit's entry class, by package and simple name.
 */
public class KitClass {

  private final String _packageName;
  private final String _className;

  public KitClass(String packageName, String className) {
    _packageName = packageName;
    _className = className;
  }

  public String getClassName() {
    return _className;
  }

  /**
   * For example, package "com.example" and class "Kit" give "com.example.Kit".
   */
  public String getFullyQualifiedClassName() {
    return _packageName + "." + _className;
  }
}
