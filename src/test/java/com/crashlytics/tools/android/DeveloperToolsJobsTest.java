/*
 * Runs each job of the tool through DeveloperTools.processArgs on a fresh temporary project and
 * against the web API server that WebApiStandInRule starts, then checks the files written in the
 * project, in the tool's data directory and in the server's data folder. createProject writes a
 * manifest and a strings resource before each test, run prefixes -projectPath to the job's
 * options, and runTool captures what the tool prints. A failed run surfaces as PluginException,
 * and failure gathers the message of it and of each cause. Some tests replace System.out,
 * System.in or system properties, which are process-wide, and restore them in finally blocks.
 */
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
  /**
   * The key written into the project manifest; the upload checks expect the server to record it as
   * api_key.
   */
  static final String API_KEY = WebApiStandInRule.API_KEY;
  /**
   * The package the manifest declares; it comes back as project[identifier], as package_name and
   * inside the server's release paths.
   */
  static final String PACKAGE = "com.example.app";

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * Each test gets a new server with its own data folder, so stored paths such as code_mappings/1
   * refer to uploads made within the current test.
   */
  @Rule public WebApiStandInRule server = new WebApiStandInRule();

  private File root;

  @Before
  public void createProject() throws IOException {
    root = tmp.newFolder("app");
    // The manifest's versionCode 7 and versionName 1.2 are what the upload checks later expect as
    // project[build_version] and display_version.
    write(new File(root, "src/main/AndroidManifest.xml"), manifest(API_KEY));
    // The app_name value here is what the build properties must report as app_name.
    write(new File(root, "src/main/res/values/strings.xml"),
        "<resources><string name=\"app_name\">Example App</string></resources>\n");
  }

  /**
   * A null key leaves out the meta-data element entirely, while an empty string keeps the element
   * with an empty value; the tests use both cases.
   */
  static String manifest(String apiKey) {
    return "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\"\n"
        + "    package=\"" + PACKAGE + "\" android:versionCode=\"7\" android:versionName=\"1.2\">\n"
        + "    <application android:label=\"@string/app_name\">\n"
        + (apiKey == null ? "" : "        <meta-data android:name=\"io.fabric.ApiKey\" android:value=\"" + apiKey + "\" />\n")
        + "    </application>\n"
        + "</manifest>\n";
  }

  static void write(File file, String text) throws IOException {
    // Creates nested folders such as src/main/res/values; folders that already exist are left as
    // they are.
    file.getParentFile().mkdirs();
    // Creates or truncates the file, so rewriting the manifest inside a test replaces the one
    // createProject wrote.
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  static String read(File file) throws IOException {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  /** Runs the tool on the project; returns what it printed. */
  private String run(String... args) {
    // For example, run("-uploadDeobs") becomes {"-projectPath", root, "-uploadDeobs"}.
    String[] all = new String[args.length + 2];
    all[0] = "-projectPath";
    all[1] = root.getPath();
    System.arraycopy(args, 0, all, 2, args.length);
    return runTool(all);
  }

  static String runTool(String... args) {
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Autoflush makes every println reach the buffer before it is read.
    System.setOut(new PrintStream(out, true));
    try {
      DeveloperTools.processArgs(args);
    } finally {
      // Restored in finally, so a run that throws PluginException still leaves System.out as it
      // was before propagating the exception.
      System.setOut(old);
    }
    return out.toString();
  }

  /**
   * The default place -generateResourceFile writes the build id; it is not created when
   * -targetResValueDir is given.
   */
  private File resourceFile() {
    return new File(root, "src/main/res/values/com_crashlytics_export_strings.xml");
  }

  private Properties buildProperties() throws IOException {
    return PropertiesUtils.read(new File(root, "src/main/assets/crashlytics-build.properties"));
  }

  /**
   * Where the tool caches mapping files and native symbols between runs.
   */
  private File dataDirectory() {
    return StandardAndroidProject.getDataDirectory(root);
  }

  @Test
  public void helpListsTheOptionsAndBadInputFails() {
    // -help needs no project path and prints the usage, which names each option.
    assertTrue(runTool("-help").contains("-generateResourceFile"));
    try {
      // Only -projectPath and no job: the parse error arrives as the cause of the PluginException.
      run();
      fail();
    } catch (PluginException e) {
      assertEquals("Required argument(s) missing.", e.getCause().getMessage());
    }
    try {
      // An unknown option is rejected, and the cause's message names it.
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
    // 36 characters of hex digits and hyphens, the length of a UUID in text form.
    assertTrue(buildId, buildId.matches("[0-9a-f-]{36}"));
    Properties built = buildProperties();
    assertEquals(buildId, built.getProperty("build_id"));
    assertEquals(PACKAGE, built.getProperty("package_name"));
    assertEquals("Example App", built.getProperty("app_name"));

    // A second run makes a new id rather than reusing the one already on disk.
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
    // One output manifest already holds a different key and one holds none, to cover replacing and
    // adding.
    write(otherKey, manifest("ffffffffffffffffffffffffffffffffffffffff"));
    write(noKey, manifest(null));

    run("-generateResourceFile", "-injectableManifest", "-apiKey", API_KEY,
        "-androidOutputManifestDirectories", outputs.getPath());

    for (File output : new File[] {otherKey, noKey}) {
      String text = read(output);
      assertTrue(text, text.contains("android:value=\"" + API_KEY + "\""));
      // Together with the line above, the key entry appears exactly once in each file: replaced in
      // the first, added to the second.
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
      // No resource file was generated, so the check fails, and the message carries a registration
      // link built from the key and the package.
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

    // Storing caches a zip and a meta file named by the build id in the data directory.
    run("-obfuscating", "-storeDeobs", mapping.getPath(), "-obfuscator", "proguard", "-obVer", "5.2");
    File cached = new File(dataDirectory(), "deobs/" + buildId + ".zip");
    assertTrue(cached.isFile());
    assertTrue(new File(dataDirectory(), "deobs/" + buildId + ".meta").isFile());

    run("-uploadDeobs");
    Properties fields = server.storedProperties("code_mappings/1/fields.properties");
    // The server receives the build id without its hyphens as the executable identifier.
    assertEquals(buildId.replace("-", ""), fields.getProperty("code_mapping[executables][][identifier]"));
    assertEquals(PACKAGE, fields.getProperty("project[identifier]"));
    assertEquals("proguard", fields.getProperty("code_mapping[type]"));
    assertEquals(API_KEY, fields.getProperty("api_key"));
    assertTrue(server.stored("code_mappings/1/" + buildId + ".zip").isFile());
    // A successful upload removes the cached zip.
    assertFalse(cached.exists());
  }

  /** An APK holding the given file as the entry of the same name, or just a dex file. */
  private File apk(File buildProperties) throws IOException {
    File apk = new File(tmp.getRoot(), "app.apk");
    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
    // With a file, the entry is assets/<its name>; with null, the archive holds only an empty
    // classes.dex, so it has no build properties at all.
    zip.putNextEntry(new ZipEntry(buildProperties == null ? "classes.dex" : "assets/" + buildProperties.getName()));
    if (buildProperties != null) {
      zip.write(Files.readAllBytes(buildProperties.toPath()));
    }
    zip.close();
    return apk;
  }

  @Test
  public void uploadDistSendsReleaseNotesTestersAndTheApk() throws Exception {
    run("-generateResourceFile");
    String buildId = XmlBuildIdReader.create(resourceFile()).getBuildId();
    // The APK carries the build properties generated just above, so the build id in the release
    // path is the one read from the resource file.
    File apk = apk(new File(root, "src/main/assets/crashlytics-build.properties"));

    run("-uploadDist", apk.getPath(), "-apiSecret", WebApiStandInRule.BUILD_SECRET,
        "-betaDistributionEmails", "a@example.com,b@example.com", "-betaDistributionGroupAliases", "qa",
        "-betaDistributionReleaseNotes", "First build", "-betaDistributionNotifications", "false");

    // The server keeps each release under releases/<package>/<build id>/.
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

  /** The message of what stopped the run, and of each cause under it. */
  private String failure(String... args) {
    try {
      run(args);
    } catch (PluginException e) {
      StringBuilder messages = new StringBuilder();
      // Walks the whole cause chain, one message per line, since the expected text may sit on a
      // wrapped cause rather than on the top exception.
      for (Throwable t = e; t != null; t = t.getCause()) {
        messages.append(t.getMessage()).append('\n');
      }
      return messages.toString();
    }
    // Reached only when run returned normally, which counts as a test failure.
    throw new AssertionError("the run went through");
  }

  @Test
  public void uploadDistRefusesAnApkWithoutBuildPropertiesAndAWrongSecret() throws Exception {
    // An APK with only a dex file has no build properties to read the build id from.
    String noBuildInfo = failure("-uploadDist", apk(null).getPath(), "-apiSecret", WebApiStandInRule.BUILD_SECRET);
    assertTrue(noBuildInfo, noBuildInfo.contains("can't extract Crashlytics build info from the APK"));

    run("-generateResourceFile");
    // Replacing each f with 0 keeps the secret's length and character set but makes it wrong, so
    // only the server can refuse it.
    String refused = failure("-uploadDist", apk(new File(root, "src/main/assets/crashlytics-build.properties")).getPath(),
        "-apiSecret", WebApiStandInRule.BUILD_SECRET.replace('f', '0'), "-betaDistributionReleaseNotes", "Notes");
    assertTrue(refused, refused.contains("Wrong build secret for this API key"));
    // A refused upload leaves nothing under releases.
    assertFalse(server.stored("releases").exists());
  }

  @Test
  public void keysAndSecretsOfTheWrongFormatStopTheRun() throws Exception {
    // No -apiSecret at all: the run stops with the missing-secret message.
    assertTrue(failure("-uploadDist", "app.apk").contains("file is missing your build secret"));
    // A secret that is too short is rejected by its format.
    assertTrue(failure("-uploadDeobs", "-apiSecret", "f00").contains("Invalid build secret"));
    write(new File(root, "src/main/AndroidManifest.xml"), manifest(API_KEY.toUpperCase()));
    // Uppercase hex is not accepted as a key, and the message quotes the key.
    assertTrue(failure("-uploadDeobs").contains("Crashlytics found an invalid API key: " + API_KEY.toUpperCase()));

    // The empty key is the open-source one: the run goes on.
    write(new File(root, "src/main/AndroidManifest.xml"), manifest(""));
    run("-generateResourceFile");
    assertTrue(resourceFile().exists());
  }

  @Test
  public void aRefusedMappingUploadKeepsTheFileCached() throws Exception {
    // A key of valid form that the server does not accept, so the upload below is refused.
    String unknownKey = "89abcdef0123456789abcdef0123456789abcde0";
    write(new File(root, "src/main/AndroidManifest.xml"), manifest(unknownKey));
    File mapping = new File(tmp.getRoot(), "mapping.txt");
    write(mapping, "com.example.app.Main -> a:\n");
    // One run can both generate the resource file and store the mapping file.
    run("-generateResourceFile", "-obfuscating", "-storeDeobs", mapping.getPath(), "-obfuscator", "proguard", "-obVer", "5.2");

    // Without -requireUploadSuccess the refused upload does not throw.
    run("-uploadDeobs");
    assertFalse(server.stored("code_mappings").exists());
    // Both the zip and the meta file stay cached for a later retry.
    assertEquals(2, new File(dataDirectory(), "deobs").list().length);
    // The same refusal fails the run once -requireUploadSuccess is given.
    assertTrue(failure("-uploadDeobs", "-requireUploadSuccess").contains("had a problem uploading the deobs file"));
  }

  @Test
  public void buildEventReachesTheServerWithTheBuildId() throws Exception {
    run("-generateResourceFile", "-buildEvent");

    // The first build event for the package is stored as 1.properties.
    Properties event = server.storedProperties("build_events/" + PACKAGE + "/1.properties");
    assertEquals(XmlBuildIdReader.create(resourceFile()).getBuildId(), event.getProperty("build_id"));
    assertEquals(API_KEY, event.getProperty("api_key"));
  }

  /**
   * Relative to the working directory; holds the obj and libs folders of native build output.
   */
  private static final File NDK = new File("../src/test/resources/ndk");

  /** The cSYM uploads the stand-in holds: the identifier of each, by library and arch. */
  private java.util.Set<String> uploadedCSyms() throws IOException {
    // A TreeSet, so comparing with NDK_ARCHS ignores both order and duplicates.
    java.util.Set<String> uploaded = new java.util.TreeSet<String>();
    for (File upload : server.stored("code_mappings").listFiles()) {
      Properties fields = PropertiesUtils.read(new File(upload, "fields.properties"));
      assertEquals("csym", fields.getProperty("code_mapping[type]"));
      assertEquals(API_KEY, fields.getProperty("api_key"));
      assertEquals(PACKAGE, fields.getProperty("project[identifier]"));
      assertEquals("7", fields.getProperty("project[build_version]"));
      // Collects one arch per upload; four uploads giving three archs means two of them share an
      // arch.
      uploaded.add(fields.getProperty("code_mapping[executables][][arch]"));
    }
    return uploaded;
  }

  private static final java.util.Set<String> NDK_ARCHS =
      new java.util.TreeSet<String>(java.util.Arrays.asList("arm64", "armv7", "x86_64"));

  @Test
  public void nativeSymbolsAreGeneratedCachedAndUploaded() throws Exception {
    // Generates, caches and uploads the native symbols in one run.
    run("-enableNDK", "true", "-androidNdkOut", new File(NDK, "obj").getPath(),
        "-androidNdkLibsOut", new File(NDK, "libs").getPath(),
        "-generateCSyms", "true", "-cacheCSyms", "true", "-uploadCSyms", "true");

    assertEquals(4, server.stored("code_mappings").list().length);
    assertEquals(NDK_ARCHS, uploadedCSyms());
    // Eight files end up in the archive, and the cache folder is emptied once the uploads succeed.
    assertEquals(8, new File(dataDirectory(), "csym/archive").list().length);
    assertEquals(0, new File(dataDirectory(), "csym/cache").list().length);
  }

  @Test
  public void externalSymbolUploadUsesTheBaseManifestsKey() throws Exception {
    // The key comes from the given base manifest, and the archive lands under the project root
    // instead of the data directory.
    run("-externalCSymUpload", "-androidBaseManifest", new File(root, "src/main/AndroidManifest.xml").getPath(),
        "-androidNdkOut", new File(NDK, "obj").getPath(), "-androidNdkLibsOut", new File(NDK, "libs").getPath());

    assertEquals(NDK_ARCHS, uploadedCSyms());
    assertEquals(8, new File(root, "csym/archive").list().length);
  }

  private static final String REPOSITORY_PROP = "crashlytics.kitRepositoryUrl";
  /**
   * Group, artifact and version separated by colons.
   */
  private static final String NDK_KIT = "com.crashlytics.sdk.android:crashlytics-ndk:1.1.2";

  /** Runs with the kit repository stand-in. */
  private String runWithKits(String... args) {
    // A file URI of the local kit repository; cleared in finally so later tests do not pick it up.
    System.setProperty(REPOSITORY_PROP, new File("../stubs/kit-repository").getAbsoluteFile().toURI().toString());
    try {
      return run(args);
    } finally {
      System.clearProperty(REPOSITORY_PROP);
    }
  }

  @Test
  public void resolveDependenciesResolvesKitsWithTheirDependencies() throws Exception {
    // The log file is shared across runs, so its length before the run marks where this run's text
    // begins.
    File log = new File(DeveloperTools.CRASHLYTICS_PROJECTS_ROOT, DeveloperTools.LOG_FILE_NAME);
    long logged = log.length();
    String printed = runWithKits("-resolveDependencies", "-dependencies", NDK_KIT);
    String logText = read(log).substring((int) logged);
    // Ivy speaks to the log file only, and never reads its bundled type definitions, which name
    // its classes by their unrelocated names.
    assertFalse(printed, printed.contains("found "));
    assertFalse(logText.contains("impossible to define new type"));
    assertTrue(logText, logText.contains("Crashlytics was able to extract dependencies:"));
    // Each kit of the dependency chain is found under one of the two groups.
    for (String kit : new String[] {"crashlytics-ndk;1.1.2", "crashlytics;2.5.5", "fabric;1.3.10"}) {
      assertTrue(kit, logText.contains("found com.crashlytics.sdk.android#" + kit)
          || logText.contains("found io.fabric.sdk.android#" + kit));
    }
    // Without a project.properties file, the resolution writes no library projects.
    assertFalse(new File(root, "kit-libs").exists());

    Properties app = new Properties();
    app.setProperty("target", "android-21");
    PropertiesUtils.write(new File(root, "project.properties"), app, null);
    // Now that project.properties exists with a target, resolution writes a library project for
    // each kit.
    runWithKits("-resolveDependencies", "-enableNDK", "true", "-dependencies", NDK_KIT);

    // The expected chain: each library refers to the one it depends on, and the last has no
    // reference.
    String[][] references = {
        {"com-crashlytics-sdk-android_crashlytics-ndk", "../com-crashlytics-sdk-android_crashlytics"},
        {"com-crashlytics-sdk-android_crashlytics", "../io-fabric-sdk-android_fabric"},
        {"io-fabric-sdk-android_fabric", null}};
    for (String[] reference : references) {
      File library = new File(root, "kit-libs/" + reference[0]);
      assertEquals(reference[1], PropertiesUtils.read(new File(library, "project.properties"))
          .getProperty("android.library.reference.1"));
      assertTrue(new File(library, "libs/" + reference[0] + "-classes.jar").isFile());
      assertTrue(new File(library, "build.xml").isFile());
    }
    // The app project itself refers to the top kit's library.
    assertEquals("kit-libs/com-crashlytics-sdk-android_crashlytics-ndk",
        PropertiesUtils.read(new File(root, "project.properties")).getProperty("android.library.reference.1"));
  }

  @Test
  public void anUnknownKitFailsTheResolution() {
    System.setProperty(REPOSITORY_PROP, new File("../stubs/kit-repository").getAbsoluteFile().toURI().toString());
    try {
      for (String command : new String[] {"-resolveDependencies", "-checkForUpdates"}) {
        String failed = failure(command, "-enableNDK", "true", "-dependencies", "com.example:unknown-kit:1.0");
        // Both commands fail, naming the unknown kit in group#artifact form.
        assertTrue(failed, failed.contains("com.example#unknown-kit"));
      }
    } finally {
      System.clearProperty(REPOSITORY_PROP);
    }
  }

  @Test
  public void checkForUpdatesShowsABoxForEachNewerKit() {
    String printed = runWithKits("-checkForUpdates", "-enableNDK", "true",
        "-dependencies", "com.crashlytics.sdk.android:crashlytics:2.5.5," + NDK_KIT);

    // The repository holds a newer version of this kit, so a box offers the update; the NDK kit
    // gets no box.
    assertTrue(printed, printed.contains("| A new version of com.crashlytics.sdk.android:crashlytics is available!"));
    assertTrue(printed, printed.contains("| Update your kits.properties entry to 'com.crashlytics.sdk.android:crashlytics:2.6.0' |"));
    assertFalse(printed, printed.contains("crashlytics-ndk"));
  }

  @Test
  public void onboardSignsInAndAppliesEachChangeAnsweredYes() throws Exception {
    write(new File(root, "src/main/AndroidManifest.xml"), manifest(null));
    InputStream oldIn = System.in;
    // Three yes answers, one per line, fed to the tool's prompts through System.in and restored in
    // finally.
    System.setIn(new ByteArrayInputStream("y\ny\ny\n".getBytes(StandardCharsets.UTF_8)));
    try {
      run("-onboard", "-fabricEmail", "dev@example.com", "-fabricPassword", "secret-password");
    } finally {
      System.setIn(oldIn);
    }

    // The answers enabled the NDK, wrote both kits to kits.properties, and added the internet
    // permission and the key to the manifest.
    assertTrue(read(new File(root, "fabric.properties")).contains("enableNDK=true"));
    assertEquals("com.crashlytics.sdk.android:crashlytics:2.5.5\ncom.crashlytics.sdk.android:crashlytics-ndk:1.1.2\n",
        read(new File(root, "kits.properties")));
    String manifest = read(new File(root, "src/main/AndroidManifest.xml"));
    assertTrue(manifest.contains("android.permission.INTERNET"));
    assertTrue(manifest.contains("android:value=\"" + API_KEY + "\""));
  }
}
