/*
 * Checks that LocalizedStringLoader fills a class's public static String field from the bundle
 * read through the provider, and that a private constant in the same class does not need an entry
 * of its own.
 */
package com.crashlytics.tools.android.l10n;

import static org.junit.Assert.assertEquals;

import com.crashlytics.tools.android.ResourceProvider;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class LocalizedStringLoaderTest {
  /** A resource class with one text to load and a constant that is no text. */
  public static class Texts {
    public static String GREETING;
    private static final String BUNDLE = "texts";
  }

  @Test
  public void fieldsThatAreNoTextsNeedNoEntryInTheBundle() throws Exception {
    ResourceProvider provider = new ResourceProvider() {
      @Override
      public InputStream getResourceStream(String resourcePath) {
        // Every path gets this one-entry bundle, so it has no key for BUNDLE, and the load
        // succeeds only if that constant is skipped.
        return new ByteArrayInputStream("GREETING=Hallo\n".getBytes(StandardCharsets.UTF_8));
      }
    };

    new LocalizedStringLoader(StandardCharsets.UTF_8, provider).load(Texts.class, Texts.BUNDLE);
    assertEquals("Hallo", Texts.GREETING);
  }
}
