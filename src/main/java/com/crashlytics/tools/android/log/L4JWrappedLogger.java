/*
 * Forwards each log level to the matching method of a wrapped log4j Logger.
 */
package com.crashlytics.tools.android.log;

import com.crashlytics.reloc.org.apache.log4j.Logger;

public class L4JWrappedLogger implements CrashlyticsLogger {
  private final Logger _logger;

  public L4JWrappedLogger(Logger logger) {
    this._logger = logger;
  }

  /**
   * Synchronized on the wrapper, so calls through one instance run one at a time.
   */
  public synchronized void logD(String msg) {
    _logger.debug(msg);
  }

  public synchronized void logI(String msg) {
    _logger.info(msg);
  }

  public synchronized void logW(String msg, Throwable e) {
    _logger.warn(msg, e);
  }

  public synchronized void logE(String msg, Throwable e) {
    _logger.error(msg, e);
  }
}
