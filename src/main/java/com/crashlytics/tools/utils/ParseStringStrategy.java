/*
 * The contract for turning a raw byte buffer into a String under one character encoding.
 */
package com.crashlytics.tools.utils;

import java.io.UnsupportedEncodingException;

public interface ParseStringStrategy {
  public String parseStringFrom(byte[] buf) throws UnsupportedEncodingException;
}
