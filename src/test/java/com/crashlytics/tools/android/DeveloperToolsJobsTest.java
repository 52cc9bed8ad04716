package com.crashlytics.tools.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.crashlytics.api.WebApiStandInRule;
import com.crashlytics.tools.android.exception.PluginException;
import com.crashlytics.tools.android.project.StandardAndroidProject;
import com.crashlytics.tools.android.project.XmlBuildIdReader;
import com.crashlytics.tools.utils.PropertiesUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each job of the tool, run the way a build or a user runs it: DeveloperTools.processArgs with the
 * job's options, on a small project folder, against the web API stand-in.
 */
public class DeveloperToolsJobsTest {
  static final String API_KEY = WebApiStandInRule.API_KEY;
  static final String PACKAGE = "com.example.app";

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  @Rule public WebApiStandInRule server = new WebApiStandInRule();

  private File root;

  @Before
  public void createProject() throws IOException {
    root = tmp.newFolder("app");
    write(new File(root, "src/main/AndroidManifest.xml"), manifest(API_KEY));
    write(new File(root, "src/main/res/values/strings.xml"),
        "<resources><string name=\"app_name\">Example App</string></resources>\n");
  }

  static String manifest(String apiKey) {
    return "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\"\n"
        + "    package=\"" + PACKAGE + "\" android:versionCode=\"7\" android:versionName=\"1.2\">\n"
        + "    <application android:label=\"@string/app_name\">\n"
        + (apiKey == null ? "" : "        <meta-data android:name=\"io.fabric.ApiKey\" android:value=\"" + apiKey + "\" />\n")
        + "    </application>\n"
        + "</manifest>\n";
  }

  static void write(File file, String text) throws IOException {
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  static String read(File file) throws IOException {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  /** Runs the tool on the project; returns what it printed. */
  private String run(String... args) {
    String[] all = new String[args.length + 2];
    all[0] = "-projectPath";
    all[1] = root.getPath();
    System.arraycopy(args, 0, all, 2, args.length);
    return runTool(all);
  }

  static String runTool(String... args) {
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      DeveloperTools.processArgs(args);
    } finally {
      System.setOut(old);
    }
    return out.toString();
  }

  private File resourceFile() {
    return new File(root, "src/main/res/values/com_crashlytics_export_strings.xml");
  }

  private Properties buildProperties() throws IOException {
    return PropertiesUtils.read(new File(root, "src/main/assets/crashlytics-build.properties"));
  }

  private File dataDirectory() {
    return StandardAndroidProject.getDataDirectory(root);
  }

  @Test
  public void helpListsTheOptionsAndBadInputFails() {
    assertTrue(runTool("-help").contains("-generateResourceFile"));
    try {
      run();
      fail();
    } catch (PluginException e) {
      assertEquals("Required argument(s) missing.", e.getCause().getMessage());
    }
    try {
      runTool("-noSuchOption");
      fail();
    } catch (PluginException e) {
      assertTrue(e.getCause().getMessage().contains("noSuchOption"));
    }
  }

  @Test
  public void generateResourceFileWritesANewBuildIdAndTheBuildProperties() throws Exception {
    run("-generateResourceFile");

    String buildId = XmlBuildIdReader.create(resourceFile()).getBuildId();
    assertTrue(buildId, buildId.matches("[0-9a-f-]{36}"));
    Properties built = buildProperties();
    assertEquals(buildId, built.getProperty("build_id"));
    assertEquals(PACKAGE, built.getProperty("package_name"));
    assertEquals("Example App", built.getProperty("app_name"));

    run("-generateResourceFile");
    assertFalse(buildId.equals(XmlBuildIdReader.create(resourceFile()).getBuildId()));
  }

  @Test
  public void givenBuildIdIsWrittenToTheTargetValuesFolder() throws Exception {
    File target = new File(root, "build/generated/res");
    run("-generateResourceFile", "-buildId", "given-build-id", "-targetResValueDir", target.getPath());

    assertEquals("given-build-id",
        XmlBuildIdReader.create(new File(target, "values/com_crashlytics_build_id.xml")).getBuildId());
    assertEquals("given-build-id", buildProperties().getProperty("build_id"));
    assertFalse(resourceFile().exists());
  }

  @Test
  public void injectableManifestPutsTheProjectKeyIntoEachOutputManifest() throws Exception {
    File outputs = new File(root, "build/intermediates/manifests");
    File otherKey = new File(outputs, "debug/AndroidManifest.xml");
    File noKey = new File(outputs, "release/AndroidManifest.xml");
    write(otherKey, manifest("ffffffffffffffffffffffffffffffffffffffff"));
    write(noKey, manifest(null));

    run("-generateResourceFile", "-injectableManifest", "-apiKey", API_KEY,
        "-androidOutputManifestDirectories", outputs.getPath());

    for (File output : new File[] {otherKey, noKey}) {
      String text = read(output);
      assertTrue(text, text.contains("android:value=\"" + API_KEY + "\""));
      assertEquals(text.indexOf("io.fabric.ApiKey"), text.lastIndexOf("io.fabric.ApiKey"));
    }
  }

  @Test
  public void cleanupRemovesTheResourceFile() {
    run("-generateResourceFile");
    assertTrue(resourceFile().exists());

    run("-cleanupResourceFile");
    assertFalse(resourceFile().exists());
  }

  @Test
  public void resourceCheckFailsWithTheRegisterMessageWithoutTheResourceFile() {
    try {
      run("-resourceCheck", "-uploadDeobs");
      fail();
    } catch (PluginException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("https://crashlytics.com/register/" + API_KEY + "/android/" + PACKAGE));
    }
  }

  @Test
  public void mappingFileIsStoredUnderTheBuildIdThenUploaded() throws Exception {
    File mapping = new File(tmp.getRoot(), "mapping.txt");
    write(mapping, "com.example.app.Main -> a:\n");
    run("-generateResourceFile");
    String buildId = XmlBuildIdReader.create(resourceFile()).getBuildId();

    run("-obfuscating", "-storeDeobs", mapping.getPath(), "-obfuscator", "proguard", "-obVer", "5.2");
    File cached = new File(dataDirectory(), "deobs/" + buildId + ".zip");
    assertTrue(cached.isFile());
    assertTrue(new File(dataDirectory(), "deobs/" + buildId + ".meta").isFile());

    run("-uploadDeobs");
    Properties fields = server.storedProperties("code_mappings/1/fields.properties");
    assertEquals(buildId.replace("-", ""), fields.getProperty("code_mapping[executables][][identifier]"));
    assertEquals(PACKAGE, fields.getProperty("project[identifier]"));
    assertEquals("proguard", fields.getProperty("code_mapping[type]"));
    assertEquals(API_KEY, fields.getProperty("api_key"));
    assertTrue(server.stored("code_mappings/1/" + buildId + ".zip").isFile());
    assertFalse(cached.exists());
  }

  @Test
  public void uploadDistSendsReleaseNotesTestersAndTheApk() throws Exception {
    run("-generateResourceFile");
    String buildId = XmlBuildIdReader.create(resourceFile()).getBuildId();
    File apk = new File(tmp.getRoot(), "app.apk");
    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
    zip.putNextEntry(new ZipEntry("assets/crashlytics-build.properties"));
    zip.write(Files.readAllBytes(new File(root, "src/main/assets/crashlytics-build.properties").toPath()));
    zip.close();

    run("-uploadDist", apk.getPath(), "-apiSecret", WebApiStandInRule.BUILD_SECRET,
        "-betaDistributionEmails", "a@example.com,b@example.com", "-betaDistributionGroupAliases", "qa",
        "-betaDistributionReleaseNotes", "First build", "-betaDistributionNotifications", "false");

    String release = "releases/" + PACKAGE + "/" + buildId + "/";
    assertEquals("First build", server.storedProperties(release + "release_notes.properties").getProperty("release_notes.body"));
    Properties access = server.storedProperties(release + "access-1.properties");
    assertEquals("a@example.com,b@example.com", access.getProperty("emails"));
    assertEquals("qa", access.getProperty("group_ids"));
    Properties distribution = server.storedProperties(release + "distribution/fields.properties");
    assertEquals("1.2", distribution.getProperty("display_version"));
    assertEquals("false", distribution.getProperty("send_notifications"));
    assertTrue(server.stored(release + "distribution/app.apk").isFile());
  }

  @Test
  public void buildEventReachesTheServerWithTheBuildId() throws Exception {
    run("-generateResourceFile", "-buildEvent");

    Properties event = server.storedProperties("build_events/" + PACKAGE + "/1.properties");
    assertEquals(XmlBuildIdReader.create(resourceFile()).getBuildId(), event.getProperty("build_id"));
    assertEquals(API_KEY, event.getProperty("api_key"));
  }

  @Test
  public void onboardSignsInAndAppliesEachChangeAnsweredYes() throws Exception {
    write(new File(root, "src/main/AndroidManifest.xml"), manifest(null));
    InputStream oldIn = System.in;
    System.setIn(new ByteArrayInputStream("y\ny\ny\n".getBytes(StandardCharsets.UTF_8)));
    try {
      run("-onboard", "-fabricEmail", "dev@example.com", "-fabricPassword", "secret-password");
    } finally {
      System.setIn(oldIn);
    }

    assertTrue(read(new File(root, "fabric.properties")).contains("enableNDK=true"));
    assertEquals("com.crashlytics.sdk.android:crashlytics:2.5.5\ncom.crashlytics.sdk.android:crashlytics-ndk:1.1.2\n",
        read(new File(root, "kits.properties")));
    String manifest = read(new File(root, "src/main/AndroidManifest.xml"));
    assertTrue(manifest.contains("android.permission.INTERNET"));
    assertTrue(manifest.contains("android:value=\"" + API_KEY + "\""));
  }
}
