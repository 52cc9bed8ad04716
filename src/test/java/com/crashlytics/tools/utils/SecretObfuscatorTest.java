package com.crashlytics.tools.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class SecretObfuscatorTest {

  /**
   * 64 distinct characters: digits, lower and upper case letters, underscore and dash.
   */
  private static final String APP_ID = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_-";
  /**
   * 64 characters long, the length the secret check requires.
   */
  private static final String SECRET = "fedcba9876543210fedcba9876543210fedcba9876543210fedcba9876543210";

  /**
   * System.out is restored in finally, so even a throwing main leaves later tests printing to the
   * real output.
   */
  static String run(String... args) {
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      SecretObfuscator.main(args);
    } finally {
      System.setOut(old);
    }
    return out.toString();
  }

  /** The quoted strings of one generated array, in order. */
  private static char[][] block(String output, String name) {
    // DOTALL lets the lazy group span lines, up to the first "};" after the array name.
    Matcher m = Pattern.compile(name + " = new char\\[\\]\\[\\]\\{(.*?)\\};", Pattern.DOTALL).matcher(output);
    assertTrue(name + " missing in:\n" + output, m.find());
    List<char[]> parts = new ArrayList<char[]>();
    Matcher q = Pattern.compile("\"([^\"]*)\"").matcher(m.group(1));
    while (q.find()) {
      parts.add(q.group(1).toCharArray());
    }
    return parts.toArray(new char[0][]);
  }

  @Test
  public void constantsDecodeBackToTheInputs() {
    String output = run("-a", APP_ID, "-s", SECRET);
    char[][] shuffle = block(output, "SHUFFLE");
    // SHUFFLE arrays 1 and 0 go with the app id, and 3 and 2 with the secret, each passed in that
    // order.
    assertEquals(APP_ID, SecretObfuscator.decode(block(output, "ENCODED_APP_ID"), shuffle[1], shuffle[0]));
    assertEquals(SECRET, SecretObfuscator.decode(block(output, "ENCODED_SECRET"), shuffle[3], shuffle[2]));
  }

  @Test
  public void wrongLengthGetsItsMessage() {
    // trim drops surrounding whitespace, such as the line end, so only the message text is
    // compared.
    assertEquals("The secret needs to be of length 64", run("-a", APP_ID, "-s", "short").trim());
    assertEquals("No appId is specified", run("-s", SECRET).trim());
  }
}
