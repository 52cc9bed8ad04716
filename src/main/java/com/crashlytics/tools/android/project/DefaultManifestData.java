/*
 * Parses an AndroidManifest.xml into a namespace-aware DOM and answers questions about it by
 * walking the direct children of the manifest and application elements. Only the application label
 * and launcher icon are resolved at creation, against an optional resource folder. Every other
 * query reads the stored elements on each call. Elements and attributes are matched by local name
 * and by the Android namespace, not by prefix. A missing application element leaves every
 * application-level query empty or false.
 */
package com.crashlytics.tools.android.project;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.com.google.common.primitives.Ints;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Manifest data parsed from an AndroidManifest.xml. The application label and icon may be resource
 * references ("@string/app_name", "@drawable/icon"); they are looked up in the resource folder
 * when one is given, and are null when they can't be found.
 */
public class DefaultManifestData implements ManifestData {
  /**
   * Attributes are looked up by this namespace URI, so a manifest that binds it to a prefix other
   * than "android" still works.
   */
  private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  private static final String STRING_REFERENCE = "@string/";

  private final Element _manifest;
  private final Element _application;
  private final String _applicationName;
  private final File _launcherIcon;

  public static ManifestData createManifest(ManifestProvider provider) throws ManifestIOException {
    // With no resource folder, a label that is a string reference becomes null, and so does any
    // icon.
    return createManifest(provider, null);
  }

  /**
   * @param resDir the resource folder that references are looked up in, or null
   */
  public static ManifestData createManifest(ManifestProvider provider, File resDir) throws ManifestIOException {
    InputStream in = provider.getManifestStream();
    Document doc;
    try {
      doc = parse(new InputSource(in), "the manifest");
    } finally {
      try {
        // The stream is closed even when parsing fails, and an error from closing it is ignored.
        in.close();
      } catch (IOException e) {
        // nothing left to read
      }
    }
    Element manifest = doc.getDocumentElement();
    List<Element> applications = children(manifest, "application");
    // Only the first application element is used; with none, the label, the icon and all
    // application-level queries come out null, empty or false.
    Element application = applications.isEmpty() ? null : applications.get(0);
    return new DefaultManifestData(manifest, application,
        resolveString(androidAttribute(application, "label"), resDir),
        resolveFile(androidAttribute(application, "icon"), resDir));
  }

  private DefaultManifestData(Element manifest, Element application, String applicationName, File launcherIcon) {
    _manifest = manifest;
    _application = application;
    _applicationName = applicationName;
    _launcherIcon = launcherIcon;
  }

  private static Document parse(InputSource source, String name) throws ManifestIOException {
    try {
      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      // Needed for getLocalName and the namespaced attribute lookups; without it local names would
      // be null and no element would match.
      dbFactory.setNamespaceAware(true);
      // Keep external entities out of the parsed file
      dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // Entity references stay as nodes rather than being replaced by their text.
      dbFactory.setExpandEntityReferences(false);
      return dbFactory.newDocumentBuilder().parse(source);
    } catch (Exception e) {
      // Any failure, including parser setup, is wrapped with the name of the file being read.
      throw new ManifestIOException("Crashlytics could not read " + name, e);
    }
  }

  /**
   * A literal value as it is; a string reference from the values folder's files, or null.
   */
  private static String resolveString(String value, File resDir) throws ManifestIOException {
    // Literal labels and absent labels are returned unchanged; only "@string/..." values are
    // looked up.
    if (value == null || !value.startsWith(STRING_REFERENCE)) {
      return value;
    }
    File[] valuesFiles = resDir == null ? null : new File(resDir, "values").listFiles();
    // A missing resource folder or "values" subfolder gives null rather than an error.
    if (valuesFiles == null) {
      return null;
    }
    // Sorted so that, when several values files define the name, the first by path wins on every
    // platform.
    Arrays.sort(valuesFiles);
    for (File valuesFile : valuesFiles) {
      if (valuesFile.getName().endsWith(".xml")) {
        // Parsed from its URI so the parser opens and reads the file itself; a malformed values
        // file fails the whole manifest.
        Document doc = parse(new InputSource(valuesFile.toURI().toString()), valuesFile.getPath());
        // For "@string/app_name" this looks up the resource named "app_name".
        Element string = ResourceXmlHelper.getResourceElement(doc, value.substring(STRING_REFERENCE.length()));
        if (string != null) {
          return string.getTextContent();
        }
      }
    }
    return null;
  }

  /**
   * The file of a reference such as "@drawable/icon": the first "icon.*" in the folders named
   * "drawable" or "drawable-*", or null.
   */
  private static File resolveFile(String value, File resDir) {
    // For "@drawable/icon", slash is 9, type is "drawable" and name is "icon.", so "icon.png"
    // matches and "icon_round.png" does not.
    int slash = value == null ? -1 : value.indexOf('/');
    File[] dirs = resDir == null ? null : resDir.listFiles();
    if (slash < 0 || !value.startsWith("@") || dirs == null) {
      return null;
    }
    String type = value.substring(1, slash);
    String name = value.substring(slash + 1) + ".";
    // Sorted so the choice among density folders is the same on every platform: "drawable" comes
    // before "drawable-hdpi".
    Arrays.sort(dirs);
    for (File dir : dirs) {
      File[] files = dir.listFiles();
      // listFiles is null for plain files, which skips them; the folder must equal the type or
      // start with type plus a dash, so "drawables" is not searched.
      if (files != null && (dir.getName().equals(type) || dir.getName().startsWith(type + "-"))) {
        for (File file : files) {
          // The first match in listing order is returned.
          if (file.getName().startsWith(name)) {
            return file;
          }
        }
      }
    }
    return null;
  }

  /**
   * Only direct children are searched, not deeper descendants, and a null parent gives an empty
   * list.
   */
  private static List<Element> children(Element parent, String tag) {
    List<Element> elements = new ArrayList<Element>();
    NodeList nodes = parent == null ? null : parent.getChildNodes();
    for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
      Node node = nodes.item(i);
      if (node instanceof Element && tag.equals(node.getLocalName())) {
        elements.add((Element) node);
      }
    }
    return elements;
  }

  private static String androidAttribute(Element element, String name) {
    // Returns null when the element is null or lacks the attribute, so callers can chain over
    // missing elements.
    return element != null && element.hasAttributeNS(ANDROID_NS, name) ? element.getAttributeNS(ANDROID_NS, name) : null;
  }

  /**
   * True when any direct child with this tag has an android:name equal to name.
   */
  private boolean declares(Element parent, String tag, String name) {
    for (Element element : children(parent, tag)) {
      if (name.equals(androidAttribute(element, "name"))) {
        return true;
      }
    }
    return false;
  }

  @Override
  public String getApplicationName() {
    return _applicationName;
  }

  @Override
  public File getLauncherIcon() {
    return _launcherIcon;
  }

  @Override
  public Optional<Integer> getVersionCode() {
    String versionCode = androidAttribute(_manifest, "versionCode");
    // Absent when the attribute is missing or not a decimal integer; "12" gives 12, and "12a"
    // gives absent.
    return versionCode == null ? Optional.<Integer>absent() : Optional.fromNullable(Ints.tryParse(versionCode));
  }

  @Override
  public String getVersionName() {
    return androidAttribute(_manifest, "versionName");
  }

  @Override
  public boolean declaresService(String component) {
    return declares(_application, "service", component);
  }

  /**
   * The activity whose intent filter has the MAIN action and the LAUNCHER category, or null.
   */
  @Override
  public String getMainActivity() {
    // Activities and their filters are checked in document order, so the first launcher activity
    // wins.
    for (Element activity : children(_application, "activity")) {
      for (Element filter : children(activity, "intent-filter")) {
        if (declares(filter, "action", "android.intent.action.MAIN")
            && declares(filter, "category", "android.intent.category.LAUNCHER")) {
          return androidAttribute(activity, "name");
        }
      }
    }
    return null;
  }

  @Override
  public String getApplicationClass() {
    return androidAttribute(_application, "name");
  }

  /**
   * The application's meta-data names and values; entries without a value are left out.
   */
  @Override
  public Hashtable<String, String> getMetaData() {
    Hashtable<String, String> metaData = new Hashtable<String, String>();
    // Entries without both name and value are skipped, because a Hashtable cannot hold null.
    for (Element element : children(_application, "meta-data")) {
      String name = androidAttribute(element, "name");
      String value = androidAttribute(element, "value");
      if (name != null && value != null) {
        metaData.put(name, value);
      }
    }
    return metaData;
  }

  @Override
  public boolean hasPermission(String permission) {
    return declares(_manifest, "uses-permission", permission);
  }

  @Override
  public boolean hasActivity(ActivityData activity) {
    return declares(_application, "activity", activity.name);
  }

  @Override
  public String getPackageName() {
    // The package attribute has no namespace, so it is read without one.
    return _manifest.hasAttribute("package") ? _manifest.getAttribute("package") : null;
  }

  /**
   * The io.fabric.ApiKey meta-data value, else the com.crashlytics.ApiKey one.
   */
  @Override
  public Optional<String> getApiKey() {
    Hashtable<String, String> metaData = getMetaData();
    // Values in the map are never null, so the result is absent only when neither key is present.
    return Optional.fromNullable(metaData.containsKey(FABRIC_API_KEY)
        ? metaData.get(FABRIC_API_KEY) : metaData.get(CRASHLYTICS_API_KEY));
  }
}
