package com.crashlytics.tools.utils;

import java.util.StringTokenizer;

public class GradleUtils {
  public static String getTabs(final int numTabs) {
    StringBuilder b = new StringBuilder();
    for(int i = 0; i < numTabs; ++i) {
      b.append("    ");
    }
    return b.toString();
  }

  /**
   * Splits on any character of lineSeparator and keeps the separators, so each line that follows
   * a separator (or starts the code) is indented; blank lines stay empty.
   */
  public static String indentString(String code, int tabs, String lineSeparator) {
    String tabbedString = "";
    StringTokenizer s = new StringTokenizer(code, lineSeparator, true);
    boolean lineStart = true;
    while (s.hasMoreTokens()) {
      String token = s.nextToken();
      boolean separator = lineSeparator.indexOf(token.charAt(0)) >= 0;
      tabbedString += (lineStart && !separator ? getTabs(tabs) : "") + token;
      lineStart = separator;
    }
    return tabbedString;
  }
}
