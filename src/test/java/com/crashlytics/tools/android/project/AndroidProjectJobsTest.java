package com.crashlytics.tools.android.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.crashlytics.api.WebApi;
import com.crashlytics.api.WebApiStandInRule;
import com.crashlytics.tools.android.ApiKeyValidator;
import com.crashlytics.tools.android.DeveloperTools;
import com.crashlytics.tools.android.DistributionTasks;
import com.crashlytics.tools.android.exception.DistributionException;
import com.crashlytics.tools.utils.PropertiesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The project jobs as DeveloperTools.processProperties joins them, on a small project folder.
 */
public class AndroidProjectJobsTest {
  static final String API_KEY = WebApiStandInRule.API_KEY;

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  @Rule
  public WebApiStandInRule server = new WebApiStandInRule();

  private AndroidProject createProject(String apiKey) throws IOException {
    File root = tmp.newFolder();
    File values = new File(root, "src/main/res/values");
    values.mkdirs();
    write(new File(root, "src/main/AndroidManifest.xml"), "<manifest"
        + " xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.example.app\""
        + " android:versionCode=\"7\" android:versionName=\"1.2\">\n"
        + "<application android:label=\"@string/app_name\">\n"
        + "<meta-data android:name=\"io.fabric.ApiKey\" android:value=\"" + apiKey + "\"/>\n"
        + "</application></manifest>\n");
    write(new File(values, "strings.xml"), "<resources><string name=\"app_name\">Example App</string></resources>");
    Properties properties = new Properties();
    properties.setProperty("projectPath", root.getPath());
    properties.setProperty("apiSecret", WebApiStandInRule.BUILD_SECRET);
    return new StandardAndroidProjectFactory().create(properties);
  }

  private static void write(File file, String text) throws IOException {
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  private static Properties assetsProperties(AndroidProject project) throws IOException {
    return PropertiesUtils.read(new File(project.getAssetsDir(), AssetsBuildPropertiesManager.BUILD_PROPERTIES_FILE));
  }

  /** An APK holding the given entries (name, then text). */
  private File apk(String... entries) throws IOException {
    File apk = new File(tmp.getRoot(), "app.apk");
    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
    for (int i = 0; i < entries.length; i += 2) {
      zip.putNextEntry(new ZipEntry(entries[i]));
      zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
    }
    zip.close();
    return apk;
  }

  @Test
  public void buildIdResourceIsWrittenReadBackAndRemovedOnCleanup() throws Exception {
    AndroidProject project = createProject(API_KEY);
    BuildIdReader reader = XmlBuildIdReader.create(project.getResourceFile());
    AndroidBuildHandler handler = new DefaultAndroidBuildHandler(null, project,
        new XmlBuildIdWriter(project.getResourceFile()), reader);

    String buildId = handler.updateBuildResources().getBuildId();
    assertEquals("com_crashlytics_export_strings.xml", project.getResourceFile().getName());
    assertTrue(buildId.matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
    assertEquals(buildId, reader.getBuildId());
    Properties built = assetsProperties(project);
    assertEquals(buildId, built.getProperty("build_id"));
    assertEquals("com.example.app", built.getProperty("package_name"));
    assertEquals("Example App", built.getProperty("app_name"));
    assertEquals("1.2", built.getProperty("version_name"));
    assertEquals("7", built.getProperty("version_code"));

    handler.cleanBuildResources();
    assertFalse(project.getResourceFile().exists());
    assertNull(reader.getBuildId());
  }

  /** The handler DeveloperTools builds without a given build id, with the reader it keeps. */
  private AndroidBuildHandler defaultHandler(AndroidProject project, BuildIdReader reader) {
    return new DefaultAndroidBuildHandler(DeveloperTools.createWebApi(), project,
        new XmlBuildIdWriter(project.getResourceFile()), reader);
  }

  @Test
  public void mappingFileIsCachedUnderTheBuildIdThenUploaded() throws Exception {
    AndroidProject project = createProject(API_KEY);
    BuildIdReader reader = XmlBuildIdReader.create(project.getResourceFile());
    AndroidBuildHandler handler = defaultHandler(project, reader);
    DeobfuscationManager manager = new DataDirDeobsManager(project, reader);
    String buildId = handler.updateBuildResources().getBuildId();
    File mapping = tmp.newFile("mapping.txt");
    write(mapping, "com.example.App -> a:\n");

    manager.storeDeobfuscationFile(mapping, "proguard", "5.2");
    assertEquals(buildId + ".zip", manager.getDeobfuscationFiles().get(0).getName());
    assertTrue(new File(manager.getDeobfuscationFiles().get(0).getParentFile(), buildId + ".meta").isFile());

    assertTrue(new DeobsUploader(DeveloperTools.createWebApi()).uploadDeobfuscationFiles(manager, project.getApiKey()));
    Properties fields = server.storedProperties("code_mappings/1/fields.properties");
    assertEquals(buildId.replace("-", ""), fields.getProperty("code_mapping[executables][][identifier]"));
    assertEquals("com.example.app", fields.getProperty("project[identifier]"));
    assertEquals("7", fields.getProperty("project[build_version]"));
    assertEquals("proguard", fields.getProperty("code_mapping[type]"));
    assertEquals(API_KEY, fields.getProperty("api_key"));
    assertTrue(server.stored("code_mappings/1/" + buildId + ".zip").isFile());
    assertFalse(manager.hasCachedDeobfuscationFiles());
    assertTrue(new File(manager.getDeobfuscationStorageDirectory(), buildId + ".zip").isFile());
  }

  @Test
  public void buildEventReachesTheServer() throws Exception {
    AndroidProject project = createProject(API_KEY);
    AndroidBuildHandler handler = defaultHandler(project, XmlBuildIdReader.create(project.getResourceFile()));
    String buildId = handler.updateBuildResources().getBuildId();

    handler.notifyBuildEvent();

    Properties event = server.storedProperties("build_events/com.example.app/1.properties");
    assertEquals(buildId, event.getProperty("build_id"));
    assertEquals(API_KEY, event.getProperty("api_key"));
  }

  @Test
  public void distributionOfApkReachesTheServerWithItsRelease() throws Exception {
    AndroidProject project = createProject(API_KEY);
    String buildId = defaultHandler(project, null).updateBuildResources().getBuildId();
    String built = new String(Files.readAllBytes(new File(project.getAssetsDir(),
        AssetsBuildPropertiesManager.BUILD_PROPERTIES_FILE).toPath()), StandardCharsets.UTF_8);
    WebApi webApi = DeveloperTools.createWebApi();

    DistributionTasks.uploadDistribution(API_KEY, project.getBuildSecret(),
        apk("assets/" + AssetsBuildPropertiesManager.BUILD_PROPERTIES_FILE, built, "classes.dex", "x"),
        "tester@example.com", null, "Notes", true, webApi);

    String release = "releases/com.example.app/" + buildId + "/";
    Properties fields = server.storedProperties(release + "distribution/fields.properties");
    assertEquals("Example App", fields.getProperty("app_name"));
    assertEquals("1.2", fields.getProperty("display_version"));
    assertEquals("7", fields.getProperty("build_version"));
    assertTrue(server.stored(release + "distribution/app.apk").isFile());

    try {
      DistributionTasks.uploadDistribution(API_KEY, project.getBuildSecret(), apk("classes.dex", "x"),
          null, null, null, true, webApi);
      fail();
    } catch (DistributionException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("can't extract Crashlytics build info from the APK"));
    }
  }

  @Test
  public void givenBuildIdIsWrittenToTargetValuesFolder() throws Exception {
    AndroidProject project = createProject(API_KEY);
    File valuesDir = tmp.newFolder("generated", "values");
    File idFile = new File(valuesDir, "com_crashlytics_build_id.xml");

    GradleBuildHandler.create(null, project, new XmlBuildIdWriter(idFile), "given-id").updateBuildResources();

    assertEquals("given-id", XmlBuildIdReader.create(idFile).getBuildId());
    assertEquals("given-id", assetsProperties(project).getProperty("build_id"));
  }

  @Test
  public void keysOfTheWrongFormatAreRefused() throws Exception {
    assertTrue(ApiKeyValidator.isValidApiKeyFormat(createProject(API_KEY).getApiKey()));
    String upperCase = createProject(API_KEY.toUpperCase()).getApiKey();
    assertFalse(ApiKeyValidator.isOpenSourceApiKeyFormat(upperCase));
    assertFalse(ApiKeyValidator.isValidApiKeyFormat(upperCase));
    assertFalse(ApiKeyValidator.isValidApiKeyFormat(API_KEY + "0"));
    assertTrue(ApiKeyValidator.isOpenSourceApiKeyFormat(""));
    assertTrue(ApiKeyValidator.isValidBuildSecretFormat(API_KEY + API_KEY.substring(0, 24)));
    assertFalse(ApiKeyValidator.isValidBuildSecretFormat(API_KEY));
  }
}
