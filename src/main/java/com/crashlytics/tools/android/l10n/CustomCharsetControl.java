/*
 * Resource-bundle control that reads ".properties" bundles from a ResourceProvider instead of the
 * class loader. It decodes each file with the given charset through a Reader.
 */
package com.crashlytics.tools.android.l10n;

import com.crashlytics.reloc.org.apache.commons.io.IOUtils;
import com.crashlytics.tools.android.DeveloperTools;
import com.crashlytics.tools.android.ResourceProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class CustomCharsetControl extends ResourceBundle.Control {

  private static final String BUNDLE_EXTENSION = "properties";

  private final Charset _charset;
  private final ResourceProvider _provider;

  public CustomCharsetControl(ResourceProvider provider, Charset charset) {

    _provider = provider;
    _charset = charset;
  }

  @Override
  public ResourceBundle newBundle(String baseName, Locale locale,
      String format, ClassLoader loader, boolean reload)
          throws IllegalAccessException, InstantiationException, IOException {

    // toBundleName adds the locale suffix and toResourceName turns dots into slashes, so
    // "com.x.strings" with fr_FR becomes "com/x/strings_fr_FR.properties"; the format and loader
    // arguments are not used.
    final String bundleName = toBundleName(baseName, locale);
    final String resourceName = toResourceName(bundleName, BUNDLE_EXTENSION);

    ResourceBundle bundle = null;
    InputStream stream = null;

    try {

      stream = _provider.getResourceStream(resourceName);

      // A null stream leaves the bundle null, which tells ResourceBundle to move on to the next
      // candidate locale instead of failing.
      if (stream != null) {
        bundle = new PropertyResourceBundle(new InputStreamReader(stream,
            _charset));
      }
    } catch (IOException ie) {
      DeveloperTools.logE(
          "Unable to read resource bundle file +[" + resourceName + "]", ie);
      // The error is logged and then rethrown, so bundle lookup still fails.
      throw ie;
    } finally {
      // Runs on every path, including a read failure; a null stream is tolerated.
      IOUtils.closeQuietly(stream);
    }
    return bundle;
  }
}
