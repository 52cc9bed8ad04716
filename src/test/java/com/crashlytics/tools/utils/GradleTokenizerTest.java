/*
 * Checks that GradleTokenizer.extractString returns a quoted literal's contents, apostrophe and
 * braces included, and moves past the literal. Tokens keep their leading space, and once the input
 * is used up the method returns null.
 */
package com.crashlytics.tools.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class GradleTokenizerTest {
  @Test
  public void extractStringMovesPastTheLiteral() {
    GradleTokenizer tokenizer = new GradleTokenizer("name = \"it's {x}\" next");
    assertEquals("name", tokenizer.next());
    assertEquals(" =", tokenizer.next());
    assertEquals("it's {x}", tokenizer.extractString());
    assertEquals(" next", tokenizer.next());
    // No tokens left: no literal either.
    assertNull(tokenizer.extractString());
  }
}
