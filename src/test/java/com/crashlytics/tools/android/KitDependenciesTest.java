package com.crashlytics.tools.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.crashlytics.reloc.org.apache.ivy.core.module.id.ModuleRevisionId;
import com.crashlytics.tools.android.exception.PluginException;
import com.crashlytics.tools.android.log.CrashlyticsLogger;
import com.crashlytics.tools.android.log.StdOutLogger;
import com.crashlytics.tools.android.project.library.AndroidLibrary;
import com.crashlytics.tools.android.project.library.AndroidLibraryGraphFactory;
import com.crashlytics.tools.utils.PropertiesUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Kit resolution, library projects and update checks against stubs/kit-repository. */
public class KitDependenciesTest {
  private static final String REPOSITORY_PROP = "crashlytics.kitRepositoryUrl";
  private static final String CRASHLYTICS = "com-crashlytics-sdk-android_crashlytics";
  private static final String NDK = "com-crashlytics-sdk-android_crashlytics-ndk";
  private static final String FABRIC = "io-fabric-sdk-android_fabric";

  @Rule public TemporaryFolder temp = new TemporaryFolder();

  private String previousRepository;
  private final List<String> debugLog = new ArrayList<String>();

  @Before
  public void pointAtStandIn() {
    previousRepository = System.setProperty(REPOSITORY_PROP,
        new File("../stubs/kit-repository").getAbsoluteFile().toURI().toString());
    DeveloperTools.setLogger(new CrashlyticsLogger() {
      public void logD(String msg) { debugLog.add(msg); }
      public void logI(String msg) { debugLog.add(msg); }
      public void logW(String msg, Throwable e) { debugLog.add(msg); }
      public void logE(String msg, Throwable e) { debugLog.add(msg); }
    });
  }

  @After
  public void restore() {
    if (previousRepository == null) {
      System.clearProperty(REPOSITORY_PROP);
    } else {
      System.setProperty(REPOSITORY_PROP, previousRepository);
    }
    DeveloperTools.setLogger(new StdOutLogger());
  }

  private static Properties kits(String list) throws Exception {
    return PropertiesUtils.processArgs("DeveloperTools",
        new String[] {"-resolveDependencies", "-dependencies", list},
        CrashlyticsOptions.createOptions());
  }

  private static List<String> names(Iterable<AndroidLibrary> libraries) {
    List<String> names = new ArrayList<String>();
    for (AndroidLibrary library : libraries) {
      names.add(library.name + ":" + library.version);
    }
    return names;
  }

  @Test
  public void resolvesKitsWithTheirDependenciesQuietly() throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    DependencyResolver.Resolution resolution;
    try {
      resolution = DependencyResolver.resolve(kits("com.crashlytics.sdk.android:crashlytics:2.5.5,"
          + "io.fabric.sdk.android:fabric:1.3.10"), false);
    } finally {
      System.setOut(out);
    }

    assertEquals(Arrays.asList(FABRIC + ":1.3.10", CRASHLYTICS + ":2.5.5"),
        names(resolution.libraries.getTopologicalSort()));
    assertEquals(Arrays.asList(CRASHLYTICS + ":2.5.5", FABRIC + ":1.3.10"),
        names(resolution.libraries.getRootLibraries()));
    assertTrue(resolution.libraries.getRootLibraries().get(0).isAar());
    // Ivy speaks to the debug log only, and never reads its bundled type definitions, which
    // name its classes by their unrelocated names.
    assertEquals("", printed.toString());
    assertTrue(debugLog.toString().contains("found com.crashlytics.sdk.android#crashlytics;2.5.5"));
    assertFalse(debugLog.toString().contains("impossible to define new type"));
  }

  @Test
  public void buildsLibraryProjectsInDependencyOrder() throws Exception {
    File root = temp.getRoot();
    Properties app = new Properties();
    app.setProperty("target", "android-21");
    app.setProperty("android.library.reference.1", "../own-library");
    PropertiesUtils.write(new File(root, "project.properties"), app, null);

    // As DeveloperTools does with -resolveDependencies -enableNDK true.
    DependencyResolver.Resolution resolution =
        DependencyResolver.resolve(kits("com.crashlytics.sdk.android:crashlytics-ndk:1.1.2"), true);
    assertTrue(new DeveloperToolsLibraryFactory(root).buildProjects(
        AndroidLibraryGraphFactory.getLibraries(resolution.resolution, resolution.kits), true, null));

    File kitLibs = new File(root, "kit-libs");
    assertEquals(new HashSet<String>(Arrays.asList(NDK, CRASHLYTICS, FABRIC)),
        new HashSet<String>(Arrays.asList(kitLibs.list())));
    String[][] references = {{NDK, "../" + CRASHLYTICS}, {CRASHLYTICS, "../" + FABRIC}, {FABRIC, null}};
    for (String[] reference : references) {
      File project = new File(kitLibs, reference[0]);
      Properties properties = PropertiesUtils.read(new File(project, "project.properties"));
      assertEquals(reference[1], properties.getProperty("android.library.reference.1"));
      assertEquals("android-21", properties.getProperty("target"));
      assertEquals("true", properties.getProperty("android.library"));
      assertTrue(new File(project, "libs/" + reference[0] + "-classes.jar").isFile());
      assertTrue(new File(project, "build.xml").isFile());
      assertTrue(new File(project, "AndroidManifest.xml").isFile());
      assertTrue(PropertiesUtils.read(new File(project, "kit-version.properties"))
          .containsKey(reference[0] + ".version"));
    }

    Properties written = PropertiesUtils.read(new File(root, "project.properties"));
    assertEquals(new HashSet<String>(Arrays.asList("../own-library", "kit-libs/" + NDK)),
        new HashSet<String>(Arrays.asList(written.getProperty("android.library.reference.1"),
            written.getProperty("android.library.reference.2"))));
    assertEquals("true", written.getProperty("manifestmerger.enabled"));
  }

  @Test
  public void reportsOlderKitsWithTheirNewerVersion() throws Exception {
    List<String> outdated = new ArrayList<String>();
    for (ModuleRevisionId module : DependencyResolver.getOutdated(kits(
        "com.crashlytics.sdk.android:crashlytics:2.5.5,com.crashlytics.sdk.android:crashlytics-ndk:1.1.2"),
        true)) {
      outdated.add(module.getOrganisation() + ":" + module.getName() + ":" + module.getRevision());
    }
    assertEquals(Arrays.asList("com.crashlytics.sdk.android:crashlytics:2.6.0"), outdated);
  }

  @Test
  public void unknownKitFails() throws Exception {
    try {
      DependencyResolver.resolve(kits("com.example:unknown-kit:1.0"), false);
      fail("resolved an unknown kit");
    } catch (PluginException e) {
      assertTrue(e.getCause() instanceof AndroidLibraryGraphFactory.DependencyException);
    }
    try {
      DependencyResolver.getOutdated(kits("com.example:unknown-kit:1.0"), true);
      fail("found updates of an unknown kit");
    } catch (PluginException e) {
      assertTrue(e.getCause() instanceof AndroidLibraryGraphFactory.DependencyException);
    }
  }
}
