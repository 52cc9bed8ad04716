/*
 * Runs the command-line onboarders end to end on files in a temporary folder. changes() builds a
 * DefaultCommandLineOnboarderFactory over a manifest, a kits file and a fabric properties file,
 * and returns one onboarder's code changes for API_KEY. The tests apply those changes and compare
 * whole file texts. A second run over the updated files must report every change as empty. Other
 * cases cover replacing an existing ApiKey meta-data value through the manifest onboarder alone,
 * and the OnboardException for a manifest that does not parse.
 */
package com.crashlytics.tools.android.onboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.crashlytics.reloc.com.google.common.base.Charsets;
import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.com.google.common.io.Files;
import com.crashlytics.tools.android.project.ManifestFileProvider;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OnboardingTest {
  /**
   * Written into the manifest's meta-data and expected back exactly as given.
   */
  private static final String API_KEY = "0123456789abcdef0123456789abcdef01234567";
  /**
   * Shared opening of every manifest here, so each expected text is built by appending to it.
   */
  private static final String HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
      + "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\"\n"
      + "    package=\"com.example.app\">\n";

  @Rule public TemporaryFolder temp = new TemporaryFolder();

  /**
   * Guava's Files.write overwrites, so a name that is reused replaces the earlier file.
   */
  private File write(String name, String contents) throws IOException {
    File file = new File(temp.getRoot(), name);
    Files.write(contents, file, Charsets.UTF_8);
    return file;
  }

  private static String read(File file) throws IOException {
    return Files.toString(file, Charsets.UTF_8);
  }

  /**
   * Each call builds a fresh factory and onboarder, so every run reads the files as the previous
   * run left them.
   */
  private List<CodeChange> changes(File manifest, File kits, File fabric) throws Exception {
    return new DefaultCommandLineOnboarderFactory(new ManifestFileProvider(manifest), kits, fabric)
        .createOnboarder(API_KEY).getCodeChanges();
  }

  @Test
  public void onboardsFabricPropertiesKitsAndManifestOnce() throws Exception {
    File manifest = write("AndroidManifest.xml", HEAD
        + "    <application android:label=\"App\">\n"
        + "        <activity android:name=\".Main\" />\n"
        + "    </application>\n"
        + "</manifest>\n");
    File kits = write("kits.properties", "com.crashlytics.sdk.android:crashlytics:2.0.0");
    File fabric = write("fabric.properties", "apiSecret=abc\n");

    List<CodeChange> changes = changes(manifest, kits, fabric);
    // Index 1 must be the kits change, because the last step of this test applies get(1) to a kits
    // file.
    assertEquals(3, changes.size());
    for (CodeChange change : changes) {
      change.applyChange();
    }

    Properties fabricProperties = new Properties();
    fabricProperties.load(new FileReader(fabric));
    // The NDK settings are added and the existing apiSecret is kept, so the change merges into the
    // file instead of rewriting it.
    assertEquals("true", fabricProperties.getProperty("enableNDK"));
    assertEquals("obj", fabricProperties.getProperty("androidNdkOut"));
    assertEquals("libs", fabricProperties.getProperty("androidNdkLibsOut"));
    assertEquals("abc", fabricProperties.getProperty("apiSecret"));
    // crashlytics is raised from 2.0.0 to 2.5.5 in place and the ndk kit is appended. Each entry
    // ends with a newline, including the last.
    assertEquals("com.crashlytics.sdk.android:crashlytics:2.5.5\n"
        + "com.crashlytics.sdk.android:crashlytics-ndk:1.1.2\n", read(kits));
    // The INTERNET permission lands just before application. The ApiKey meta-data becomes
    // application's first child, written over three lines with twelve-space attribute indent.
    String onboarded = HEAD
        + "    <uses-permission android:name=\"android.permission.INTERNET\" />\n"
        + "    <application android:label=\"App\">\n"
        + "        <meta-data\n"
        + "            android:name=\"io.fabric.ApiKey\"\n"
        + "            android:value=\"" + API_KEY + "\" />\n"
        + "        <activity android:name=\".Main\" />\n"
        + "    </application>\n"
        + "</manifest>\n";
    assertEquals(onboarded, read(manifest));

    // A second run finds everything in place.
    for (CodeChange change : changes(manifest, kits, fabric)) {
      // toString names the change in the failure message if one still has work to do.
      assertTrue(change.toString(), change.isEmpty());
    }

    // The crashlytics entry is not taken for the ndk one that it begins.
    File ndkOnly = write("ndk.properties", "com.crashlytics.sdk.android:crashlytics-ndk:1.1.2\n");
    // The file already holds the ndk line, which starts with the crashlytics coordinate. Appending
    // crashlytics after it shows the ndk entry was not counted as the crashlytics one.
    changes(manifest, ndkOnly, fabric).get(1).applyChange();
    assertEquals("com.crashlytics.sdk.android:crashlytics-ndk:1.1.2\n"
        + "com.crashlytics.sdk.android:crashlytics:2.5.5\n", read(ndkOnly));
  }

  @Test
  public void manifestOnboarderReplacesAnotherKey() throws Exception {
    String body = "        <meta-data android:name=\"io.fabric.ApiKey\" android:value=\"%s\"/>\n"
        + "    </application>\n"
        + "</manifest>\n";
    // The existing meta-data sits on one line with the value "old" and no space before "/>".
    File manifest = write("AndroidManifest.xml", HEAD + "    <application>\n" + String.format(body, "old"));

    for (CodeChange change : new ManifestOnboarder(new ManifestFileProvider(manifest),
        Optional.of(API_KEY), Optional.<Kit>absent(), false).getCodeChanges()) {
      change.applyChange();
    }

    // The expected text is body with the new key, reformatted as the onboarder writes meta-data:
    // name and value each on its own line, and a space before "/>". So the old entry is rewritten
    // in place rather than duplicated.
    assertEquals(HEAD + "    <application>\n" + String.format(body.replace("\"/>", "\" />")
        .replace(" android:value", "\n            android:value")
        .replace(" android:name", "\n            android:name"), API_KEY), read(manifest));
  }

  @Test
  public void manifestThatDoesNotParseFails() throws Exception {
    // application is never closed, so the XML is malformed.
    File manifest = write("AndroidManifest.xml", HEAD + "    <application>\n</manifest>\n");
    try {
      // The failure must come while the changes are built, before any file is touched. Empty kits
      // and fabric files show the manifest alone causes it.
      changes(manifest, write("kits.properties", ""), write("fabric.properties", ""));
      fail();
    } catch (OnboardException expected) {
      assertTrue(expected.getMessage().contains("unable to parse"));
    }
  }
}
