/*
 * Prints each message with a level tag: debug, info and warn go to standard output, errors to
 * standard error.
 */
package com.crashlytics.tools.android.log;

public class StdOutLogger implements CrashlyticsLogger {
  public synchronized void logD(String msg) {
    System.out.println( "[CLSLOG DEBUG] " + msg);
  }

  public synchronized void logI(String msg) {
    System.out.println( "[CLSLOG INFO] " + msg);
  }

  public synchronized void logW(String msg, Throwable e) {
    System.out.println( "[CLSLOG WARN] " + msg);

    // The throwable is optional; when given, its toString and its stack trace both go to standard
    // error.
    if (e != null) {
      System.err.println(e);
      e.printStackTrace();
    }
  }

  public synchronized void logE(String msg, Throwable e) {
    System.err.println("[CLSLOG ERR] " + msg);

    if (e != null) {
      System.err.println(e);
      e.printStackTrace();
    }
  }
}
