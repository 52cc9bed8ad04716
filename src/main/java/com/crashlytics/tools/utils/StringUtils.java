package com.crashlytics.tools.utils;

import com.crashlytics.reloc.com.google.common.base.Function;
import com.crashlytics.reloc.com.google.common.base.Splitter;
import com.crashlytics.reloc.com.google.common.base.Strings;
import com.crashlytics.tools.android.DeveloperTools;

import java.util.List;
import java.util.regex.Pattern;

public class StringUtils {
  /**
   * Matches a string that is empty or made only of whitespace.
   */
  private static final Pattern PATTERN_WHITESPACE
    = Pattern.compile("\\A\\s*\\Z");

  /**
   * Capitalizes a String changing the first letter to title case as
   * per {@link Character#toTitleCase(char)}. No other letters are changed.
   *
   * @param s the String to capitalize, may be null
   * @return the capitalized String, <code>null</code> if null String input
   */
  public static String capitalize(String s) {
    int strLen;
    if (s == null || (strLen = s.length()) == 0) {
      return s;
    }
    char firstChar = s.charAt(0);
    if (Character.isTitleCase(firstChar)) {
      // already capitalized
      return s;
    }

    return new StringBuilder(strLen)
      .append(Character.toTitleCase(firstChar))
      .append(s.substring(1))
      .toString();
  }

  /**
   * Compares two strings for equality.
   *
   * @return true if the strings are equal
   */
  public static boolean equals(String s1, String s2) {
    // Two nulls are equal; null and a non-null string are not.
    return (s1 == s2) ? true
           : (s1 != null && s2 != null) ? s1.equals(s2)
             : false;
  }

  /**
   * Returns true for an empty string. A null argument is not handled.
   */
  public static boolean isWhitespace(String str) {
    return PATTERN_WHITESPACE.matcher(str).matches();
  }

  /**
   * Indents the first line and every line after a "\n" by numTabs tabs.
   */
  public static Function<String, String> tabAppender(final int numTabs) {
    return new Function<String, String>() {
      public String apply(String s) {
        return Strings.repeat("\t", numTabs)
          + s.replace("\n", "\n" + Strings.repeat("\t", numTabs));
      }
    };
  }

  /**
   * Empty items are dropped after trimming is applied, so " a, ,b" yields [a, b].
   */
  public static List<String> extractTrimmedStringsFromCommaDelimitedValue(String value) {
    return Splitter.on(",").omitEmptyStrings().trimResults().splitToList(value);
  }

  /**
   * Logs which separator was detected and returns it unchanged.
   */
  public static String logLineSeparator(String lineSep) {
    if (lineSep.equals("\r")) {
      // Mac 9 and below
      DeveloperTools.logD("Crashlytics identified line separator: r (Mac 9 and below)");
    }
    else if (lineSep.equals("\r\n")) {
      // Windows
      DeveloperTools.logD("Crashlytics identified line separator: rn (Windows)");
    }
    else if (lineSep.equals("\n\r")) {
      DeveloperTools.logD("Crashlytics identified line separator: nr (Unexpected)");
    }
    else if (lineSep.equals("\n")) {
      // Unix
      DeveloperTools.logD("Crashlytics identified line separator: n (Unix)");
    }
    else {
      DeveloperTools.logD("Crashlytics identified line separator: [" + lineSep + "] (Unknown)");
    }
    return lineSep;
  }
}
