/*
 * Helpers for Android resource XML documents. One finds a direct child of the root element by its
 * name attribute, and one uses that to fetch the build id resource. One supplies an empty
 * resources document as a stream, and one copies a stream into a file.
 */
package com.crashlytics.tools.android.project;

import com.crashlytics.reloc.com.google.common.base.Charsets;
import com.crashlytics.reloc.com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads and writes Android resource files ({@code <resources>} documents).
 */
public class ResourceXmlHelper {
  /**
   * The name attribute that getBuildIdElement looks for among the root's children.
   */
  private static final String BUILD_ID_RESOURCE_NAME = "com.crashlytics.android.build_id";

  private static final String EMPTY_RESOURCES = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"no\"?>\n" +
      "<resources xmlns:tools=\"http://schemas.android.com/tools\">\n" +
      "</resources>\n";

  /**
   * The child of the root {@code <resources>} element whose name attribute is name, or null.
   */
  public static Element getResourceElement(Document doc, String name) {
    // Only direct children of the root are searched, in document order, and the first match is
    // returned.
    NodeList children = doc.getDocumentElement().getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (child instanceof Element && name.equals(((Element) child).getAttribute("name"))) {
        return (Element) child;
      }
    }
    return null;
  }

  public static Element getBuildIdElement(Document doc) {
    return getResourceElement(doc, BUILD_ID_RESOURCE_NAME);
  }

  public static InputStream createEmptyResourceFileStream() {
    // Each call returns a new stream over the UTF-8 bytes of the template.
    return new ByteArrayInputStream(EMPTY_RESOURCES.getBytes(Charsets.UTF_8));
  }

  /**
   * Replaces the file's contents with the stream's, then closes the stream.
   */
  public static void writeInputStreamToFile(InputStream in, File file) throws IOException {
    OutputStream out = null;
    try {
      // The target is truncated on open, so a failed copy can leave it partly written.
      out = new FileOutputStream(file);
      ByteStreams.copy(in, out);
    } finally {
      // Both streams are closed whether or not the copy succeeds; the input is closed first.
      in.close();
      if (out != null) {
        out.close();
      }
    }
  }
}
