/*
 * Logging contract with four levels; warn and error also take a throwable.
 */
package com.crashlytics.tools.android.log;

public interface CrashlyticsLogger {
  public void logD(String msg);
  public void logI(String msg);
  public void logW(String msg, Throwable e);
  public void logE(String msg, Throwable e);
}
