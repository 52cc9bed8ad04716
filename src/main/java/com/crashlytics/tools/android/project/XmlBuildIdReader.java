package com.crashlytics.tools.android.project;

import com.crashlytics.tools.android.DeveloperTools;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Reads the build ID from a resource file.
 */
public class XmlBuildIdReader implements BuildIdReader {
  private final File _resourceFile;
  private final DocumentBuilder _docBuilder;

  /**
   * Create an XmlBuildIdReader for the given file.
   * 
   * @param resourceFile XML file containing build ID
   * @return New instance of XmlBuildIdReader
   */
  public static XmlBuildIdReader create(File resourceFile) {
    // Builds one parser per reader; getBuildId reuses it, so a single instance should not be used
    // from several threads at once.
    try {
      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      // Keep external entities out of the parsed resource file
      dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbFactory.setExpandEntityReferences(false);
      return new XmlBuildIdReader(resourceFile, dbFactory.newDocumentBuilder());
    } catch (ParserConfigurationException e) {
      DeveloperTools.logE("Crashlytics experienced an unrecoverable parser configuration exception", e);
      // Parser configuration failure cannot be handled by callers, so it is rethrown unchecked.
      throw new RuntimeException(e);
    }
  }

  private XmlBuildIdReader(File resourceFile, DocumentBuilder builder) {
    _resourceFile = resourceFile;
    _docBuilder = builder;
  }

  /**
   * Read the build ID from the input file.
   * 
   * @return Build ID from the input file, or null if it
   *   was not present
   */
  @Override
  public String getBuildId() throws IOException {
    // A missing file means no build ID yet, reported as null rather than an error.
    if (!_resourceFile.exists()) {
      return null;
    }

    String toReturn = null;
    try {
      Document doc = _docBuilder.parse(_resourceFile);
      Element buildIdElement = ResourceXmlHelper.getBuildIdElement(doc);

      if (buildIdElement != null) {
        // Returns the element text as is, without trimming, and null when no build ID element
        // exists.
        toReturn = buildIdElement.getTextContent();
      }
    } catch (SAXException e) {
      // Parse errors are wrapped so callers handle a single checked exception type.
      throw new IOException(e);
    }
    return toReturn;
  }
}
