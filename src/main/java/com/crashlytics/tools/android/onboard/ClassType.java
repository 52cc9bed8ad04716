/*
 * Tells getModifiableClass and the example class whether a target is an Activity or an
 * Application.
 */
package com.crashlytics.tools.android.onboard;

public enum ClassType {
  Activity,
  Application
}
