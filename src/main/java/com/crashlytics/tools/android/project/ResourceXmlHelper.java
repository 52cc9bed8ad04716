// SKELETON: placeholder until the real class is written
package com.crashlytics.tools.android.project;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ResourceXmlHelper {
  public static Element getResourceElement(Document doc, String name) { throw new UnsupportedOperationException(); }
  public static Element getBuildIdElement(Document doc) { throw new UnsupportedOperationException(); }
  public static InputStream createEmptyResourceFileStream() { throw new UnsupportedOperationException(); }
  public static void writeInputStreamToFile(InputStream in, File file) throws IOException { throw new UnsupportedOperationException(); }
}
