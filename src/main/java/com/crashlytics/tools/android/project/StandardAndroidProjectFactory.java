/*
 * Builds an AndroidProject from a Properties map or from an AndroidProjectStructure.
 * create(Properties) resolves each path from an explicit property when present, or from a default
 * under src/main, falling back to the project root when src/main is absent. It packs those paths
 * into a structure and hands both the structure and the same properties to createTypedProject.
 * createTypedProject parses the manifest, optionally reads a base manifest for its package name,
 * and takes the API key from the manifest, then the apiKey property, then a value derived from the
 * google_app_id resource.
 */
package com.crashlytics.tools.android.project;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.com.google.common.collect.Lists;
import com.crashlytics.reloc.com.google.common.collect.Sets;
import com.crashlytics.reloc.org.apache.commons.io.FileUtils;
import com.crashlytics.reloc.org.apache.commons.io.filefilter.NameFileFilter;
import com.crashlytics.reloc.org.apache.commons.io.filefilter.TrueFileFilter;
import com.crashlytics.tools.android.ApiKeyValidator;
import com.crashlytics.tools.android.DeveloperTools;
import com.crashlytics.tools.utils.PropertiesUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Constructs standard Android projects.
 */
public class StandardAndroidProjectFactory {
  /**
   * Creates a new Android project from the given properties and file system.
   * 
   * @param properties  User-defined properties file to read
   * @return            A ready-to-use Android project
   */
  public AndroidProject create(Properties properties) throws IOException {
    // Without a projectPath property the project root is the working directory, so the relative
    // defaults below resolve against wherever the tool was started.
    File projectPath;
    if (properties.containsKey("projectPath")) {
      projectPath = new File(properties.getProperty("projectPath", "."));
    } else {
      projectPath = new File("."); 
    }

    // Example: projectPath "app" with an existing app/src/main gives manifest
    // app/src/main/AndroidManifest.xml and res app/src/main/res; without src/main they become
    // app/AndroidManifest.xml and app/res.
    File projectFilesRoot = new File(new File(projectPath, "src"), "main");
    if (!projectFilesRoot.exists()) {
      projectFilesRoot = projectPath;
    }

    File manifestPath;
    // An explicit androidManifest path is used exactly as given and is not joined to projectPath.
    if (properties.containsKey("androidManifest")) {
      manifestPath = new File(properties.getProperty("androidManifest"));
    } else {
      manifestPath = new File(projectFilesRoot, "AndroidManifest.xml");
    }

    // Look for explicit base package
    String baseManifestProperty = properties.getProperty("androidBaseManifest");
    // Prevent Guava null assertion
    Optional<File> baseManifestPath = baseManifestProperty == null ?
        Optional.<File>absent() : Optional.of(new File(baseManifestProperty));

    List<File> outputManifestFiles;
    if (properties.containsKey("androidOutputManifestDirectories")) {
      // The value is a colon-separated list; "a:b" searches a and b recursively for files named
      // exactly AndroidManifest.xml, skipping entries that are not existing directories.
      String[] paths = properties.getProperty("androidOutputManifestDirectories").split(":");
      NameFileFilter manifestFileFilter = new NameFileFilter("AndroidManifest.xml");
      // The set drops manifests found twice through nested or repeated directories, so the
      // resulting list has no fixed order; if nothing matches, the list is empty and does not fall
      // back to manifestPath.
      Set<File> manifests = Sets.newHashSet();

      for (String path : paths) {
        File manifestDirectory = new File(path);
        if (manifestDirectory.isDirectory()) {
          manifests.addAll(FileUtils.listFiles(manifestDirectory, manifestFileFilter, TrueFileFilter.INSTANCE));
        }
      }
      outputManifestFiles = Lists.newArrayList(manifests);
    } else {
      // The single main manifest is listed whether or not the file exists.
      outputManifestFiles = Lists.newArrayList(manifestPath);
    }

    File resPath;
    if (properties.containsKey("androidRes")) {
      resPath = new File(properties.getProperty("androidRes"));
    } else {
      resPath = new File(projectFilesRoot, "res");
    }

    File assetsPath;
    if (properties.containsKey("androidAssets")) {
      assetsPath = new File(properties.getProperty("androidAssets"));
    } else {
      assetsPath = new File(projectFilesRoot, "assets");
    }

    // The default location comes from the project root; a properties entry replaces it entirely.
    File propertiesFile = StandardAndroidProject.getPropertiesLoc(projectPath);
    if (properties.containsKey("properties")) {
      propertiesFile = new File(properties.getProperty("properties"));
    }

    File ndkOutPath;
    if (properties.containsKey("androidNdkOut")) {
      ndkOutPath = new File(properties.getProperty("androidNdkOut"));
    } else {
      ndkOutPath = new File(projectFilesRoot, "obj");
    }

    File ndkLibsOutPath;
    if (properties.containsKey("androidNdkLibsOut")) {
      ndkLibsOutPath = new File(properties.getProperty("androidNdkLibsOut"));
    } else {
      ndkLibsOutPath = new File(projectFilesRoot, "libs");
    }

    // The data directory is always derived from projectPath and has no property override.
    AndroidProjectStructure structure = new AndroidProjectStructure(projectPath, manifestPath, outputManifestFiles,
        resPath, assetsPath, StandardAndroidProject.getDataDirectory(projectPath), propertiesFile, baseManifestPath,
        ndkOutPath, ndkLibsOutPath);

    // The caller's properties are passed on, so keys such as resFile and apiKey are read from this
    // map rather than from the project's properties file.
    return create(structure, properties);
  }

  /**
   * Creates an Android project from the given file system.
   * 
   * @param   structure File system to read
   * @return  A ready-to-use Android project
   */
  public AndroidProject create(AndroidProjectStructure structure) throws IOException {
    return createTypedProject(structure, StandardAndroidProject.STANDARD_TYPE);
  }

  public AndroidProject create(AndroidProjectStructure structure, Properties properties) throws IOException {
    return createTypedProject(structure, properties, StandardAndroidProject.STANDARD_TYPE);
  }

  protected AndroidProject createTypedProject(AndroidProjectStructure structure, String projectType) throws IOException {
    Properties properties;

    try {
      // A missing or unreadable property file is not an error here; empty Properties make every
      // later lookup fall back to its default.
      properties = PropertiesUtils.read(structure.getPropertyFile());
    } catch (IOException e) {
      properties = new Properties();
    }

    return createTypedProject(structure, properties, projectType);
  }

  protected StandardAndroidProject createTypedProject(AndroidProjectStructure structure, Properties properties,
      String projectType) throws IOException {
    File projectPath = structure.getProjectRootDir();
    // Fails before any manifest parsing when the root is not a directory.
    if (!projectPath.isDirectory()) { 
      throw new IllegalArgumentException("Project path is not a directory: " + projectPath);
    }
    File manifestFile = structure.getManifestFile();
    List<File> outputManifestFiles = structure.getOutputManifestFiles();
    File dataPath = structure.getProjectDataPath();
    File resDir = structure.getResourceDir();
    File assetsDir = structure.getAssetsDir();
    File valuesDir = StandardAndroidProject.getValuesDirectory(resDir);
    File resourceFile;

    // A resFile property overrides the string resource location otherwise derived from res/values.
    if (properties.containsKey("resFile")) {
      resourceFile = new File(properties.getProperty("resFile"));
    } else {
      resourceFile = StandardAndroidProject.getStringResourceLoc(valuesDir);
    }

    // May throw IOException, just fail out in that case
    ManifestData manifestData = DefaultManifestData.createManifest(
        new ManifestFileProvider(structure.getManifestFile()), resDir);

    // Stays absent when no base manifest is configured or when reading it fails.
    Optional<String> basePackageName = Optional.absent();

    try {
      if (structure.getBaseManifestFile().isPresent()) {
        File baseManifest = structure.getBaseManifestFile().get();

        // When the base manifest is the same file as the main one, the already parsed data is
        // reused instead of parsing again.
        ManifestData baseManifestData =
            (baseManifest.equals(structure.getManifestFile()) && manifestData != null) ? manifestData
                : DefaultManifestData.createManifest(new ManifestFileProvider(baseManifest), resDir);
        // fromNullable keeps a base manifest without a package attribute as absent rather than
        // failing.
        basePackageName = Optional.fromNullable(baseManifestData.getPackageName());
      }
    } catch (IOException e) {
      // Only logged, so project creation continues without a base package name.
      DeveloperTools.logD("Crashlytics could not determine the base package name.");
    }

    if (!projectPath.isDirectory()) {
      throw new IllegalArgumentException("Project path is not a directory: " + projectPath);
    }
    Optional<String> manifestApiKey = manifestData.getApiKey();
    // A key found in the manifest wins over the apiKey property.
    String apiKey = manifestApiKey.isPresent() ? manifestApiKey.get() : properties.getProperty("apiKey");

    // If API Key is empty, we see if we can autogenerate it from the google_app_id.
    if (apiKey == null || apiKey.isEmpty()) {
      DeveloperTools.logD("Manifest and properties apiKey is empty. Looking for google_app_id");
      try {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // Keep external entities out of the parsed resource file
        dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbFactory.setExpandEntityReferences(false);
        DocumentBuilder docBuilder = dbFactory.newDocumentBuilder();
        String googleServicesResourcePath = properties.getProperty("googleServicesResDir");

        // Example: googleServicesResDir "gen/res/debug" makes the file read
        // gen/res/debug/values/values.xml; without the property no lookup is attempted.
        if (googleServicesResourcePath != null) {
          googleServicesResourcePath = googleServicesResourcePath + "/values/values.xml";
          DeveloperTools.logD("Google-services res dir: " + googleServicesResourcePath);
          Document doc = docBuilder.parse(new File(googleServicesResourcePath));
          Element googleAppIdElement = ResourceXmlHelper.getResourceElement(doc, "google_app_id");
          if (googleAppIdElement != null) {
            String googleAppId = googleAppIdElement.getTextContent();
            DeveloperTools.logD("Found google_app_id: " + googleAppId);

            // If the google_app_id element is missing, apiKey keeps its null or empty value.
            apiKey = ApiKeyValidator.transformGoogleAppIdToApiKey(googleAppId);
          }
        } else {
          DeveloperTools.logD("Crashlytics could not get resource path to determine apikey from google_app_id");
        }
      } catch (Exception e) {
        // Any failure, such as a missing file or malformed XML, is logged only and leaves apiKey
        // unchanged, so the project may be built with a null or empty key.
        DeveloperTools.logD("Crashlytics could not determine apikey from google_app_id");
      }
    }

    // Both values come only from properties; buildSecret may be null and twitterId absent.
    String buildSecret = properties.getProperty("apiSecret");
    Optional<String> twitterId = Optional.fromNullable(properties.getProperty("twitterPluginId"));

    String packageName = properties.getProperty("renamedPackage");

    // A non-empty renamedPackage replaces the manifest package; an empty string counts as unset.
    if (packageName == null || packageName.isEmpty()) {
      packageName = manifestData.getPackageName();
    }

    String appName = manifestData.getApplicationName();
    // appName falls back to the chosen package name, which is the renamed package when one was
    // given.
    if (appName == null) {
      appName = packageName;
    }

    File launcherIcon = manifestData.getLauncherIcon();

    File ndkOutDir = structure.getNdkOutDir();
    File ndkLibsOutDir = structure.getNdkLibsOutDir();
    
    return new StandardAndroidProject(projectPath, manifestFile, outputManifestFiles,
        dataPath, structure.getPropertyFile(), resourceFile, valuesDir, assetsDir,
        manifestData, projectType, buildSecret, apiKey, packageName, appName, launcherIcon,
        basePackageName, twitterId, ndkOutDir, ndkLibsOutDir);
  }
}
