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
   * Splits on any character of lineSeparator and keeps the separators, so each line and its
   * separator are taken as a pair and indented together.
   */
  public static String indentString(String code, int tabs, String lineSeparator) {
    String tabbedString = "";
    StringTokenizer s = new StringTokenizer(code, lineSeparator, true);
    int count = s.countTokens();
    for (int i = 0; i < count / 2; i++) {
      tabbedString += getTabs(tabs) + s.nextToken() + s.nextToken();
    }
    // An odd count means the last line has no trailing separator.
    if (count % 2 == 1) {
      tabbedString += getTabs(tabs) + s.nextToken();
    }
    return tabbedString;
  }
}
