/*
 * Builds the edit that adds a login button block to a layout XML resource, placing it at the end
 * position that ElementOffsetFinder reports for the RelativeLayout element. getCodeChanges asks
 * the ResourceProvider for a stream three separate times: once to detect the line separator, once
 * to parse for the element, and once to turn the parser's Locator into a character offset. Each of
 * those streams is closed in its own finally or helper. getCodeChangeDirections makes the same
 * kind of edit against a bundled example layout.
 */
package com.crashlytics.tools.android.onboard;

import com.crashlytics.reloc.org.apache.commons.io.IOUtils;
import com.crashlytics.tools.android.DeveloperTools;
import com.crashlytics.tools.android.project.ResourceProvider;
import com.crashlytics.tools.utils.FileUtils;
import com.crashlytics.tools.utils.xml.ElementOffsetFinder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class ResourceOnboarder extends EmptyOnboarder {
  private static final String LAYOUT_NODE = "RelativeLayout";

  private final ResourceProvider _resourceProvider;

  public ResourceOnboarder(ResourceProvider resourceProvider) {
      _resourceProvider = resourceProvider;
  }

  private static String createLoginButton(String lineSep) {
    return TwitterAuthCodeBlockFactory.getLoginButton(lineSep + "        ");
  }

  @Override
  public List<CodeChange> getCodeChanges() throws OnboardException {
    List<CodeChange.BlockChange> changes = new LinkedList<>();
    InputStream xmlStream = null;

    try {
      File resourceFile = _resourceProvider.getResourceFile();
      Code resourceCode = _resourceProvider.getResourceCode();

      xmlStream = _resourceProvider.getResourceStream();
      // A new stream is fetched here rather than reusing xmlStream, because getLineSeparator
      // closes whatever stream it is given.
      String lineSep = getLineSeparator(_resourceProvider.getResourceStream());
      ElementOffsetFinder layoutOffset = ElementOffsetFinder.getElementOffset(xmlStream, LAYOUT_NODE);

        InputStream layoutStream = null;
        try {
            layoutStream = _resourceProvider.getResourceStream();
            // The extra leading separator makes the inserted block start on its own line.
            // createLoginButton then indents each line of the block by eight spaces after the
            // separator.
            String loginButton = lineSep + createLoginButton(lineSep);
            Locator layoutEndLocator = layoutOffset.getEndOffsetLocator();
            // A SAX Locator holds a line and column, not an offset. FileUtils reads this separate
            // stream to count characters up to that position.
            int loginOffset = FileUtils.locatorCharacterOffset(layoutStream, layoutEndLocator);

            changes.add(new CodeChange.Insertion(loginOffset, loginButton));
        } finally {
            IOUtils.closeQuietly(layoutStream);
        }

      DeveloperTools.logD("Proposed Changes:\n" + changes);

      return Collections.singletonList(new CodeChange(resourceFile.getName(), resourceCode, changes));
    } catch (IOException e) {
      throw new OnboardException("Crashlytics could not read the main layout file. ", e);
    } catch (SAXException e) {
      throw new OnboardException("Crashlytics could not parse the main layout file.", e);
    } catch (ParserConfigurationException e) {
      throw new OnboardException("Crashlytics could not configure the parser.", e);
    } catch (XMLStreamException e) {
      throw new OnboardException("Crashlytics could not parse the main layout xml.", e);
    } catch (Exception e) {
        throw new OnboardException("Crashlytics could not get changes for main layout.", e);
    } finally {
      IOUtils.closeQuietly(xmlStream);
    }
  }

  /**
   * Returns null, after logging the error, when the bundled example cannot be loaded or read. The
   * caller checks for that null.
   */
  private String getCodeChangeDirectionContents() {
    String mainLayoutContents = null;
    InputStream mainLayoutStream = null;
    try {
      mainLayoutStream = ResourceOnboarder.class.getClassLoader().getResourceAsStream("examples/activity_sample.xml.txt");

      mainLayoutContents = FileUtils.streamToString(mainLayoutStream);
    } catch (Exception e) {
      DeveloperTools.logE("Could not load example manifest: examples/activity_sample.xml.txt", e);
    } finally {
      IOUtils.closeQuietly(mainLayoutStream);
    }

    return mainLayoutContents;
  }

  @Override
  public List<CodeChange> getCodeChangeDirections() {
    String mainLayoutContents = getCodeChangeDirectionContents();
    if (mainLayoutContents == null) {
      // Without the example text, a single empty change is returned so the caller still gets one
      // entry.
      return Collections.singletonList(CodeChange.createEmptyChange("activity_sample.xml"));
    }

    String mainActivitySearchContent = "tools:context=\".MainActivity\">";
    // The offset lands just past the marker and one more character, which is the character after
    // '>'. The marker is 30 characters long, so if it starts at index 100 the offset is 100 + 30 +
    // 1 = 131.
    int loginButtonOffset = mainLayoutContents.indexOf(mainActivitySearchContent) + mainActivitySearchContent.length() + 1;
    List<CodeChange.BlockChange> changes = Collections.singletonList(new CodeChange
            .Insertion(loginButtonOffset, createLoginButton("\n")));
    return Collections.singletonList(new CodeChange("activity_sample.xml", new StubCode(mainLayoutContents), changes));
  }

  /**
   * Always closes the stream it receives, even if detection throws, so callers must not reuse that
   * stream.
   */
  protected String getLineSeparator(InputStream contents) {
    try {
      return FileUtils.getLineSeparator(contents);
    } finally {
      IOUtils.closeQuietly(contents);
    }
  }
}
