package com.crashlytics.api.ota;

import com.crashlytics.api.AppRelease;
import com.crashlytics.api.WebApi;
import com.crashlytics.api.WebApiStandInRule;
import com.crashlytics.tools.android.DeveloperTools;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

public class DistributionControllerTest {
  @Rule public WebApiStandInRule webApi = new WebApiStandInRule();
  @Rule public TemporaryFolder temp = new TemporaryFolder();

  private final AppRelease _release = new AppRelease("Example", "com.example.app", "1a2b3c", "1.0", "7");

  @Test
  public void theServerHoldsNotesTestersAndApkWithTheBuildSecret() throws Exception {
    byte[] apkContent = new byte[50000];
    File apk = temp.newFile("app-release.apk");
    Files.write(apk.toPath(), apkContent);
    final List<Integer> progress = new ArrayList<Integer>();
    DistributionController.ProgressIndicator indicator = new DistributionController.ProgressIndicator() {
      public void setProgressMessage(String message) { }
      public int getMaxProgressValue() { return 100; }
      public int getUploadPortionProgressValue() { return 60; }
      public void setProgressValue(int value) { progress.add(value); }
      public void incrementProgressValue(int amount) { }
    };

    assertEquals(true, controller(WebApiStandInRule.BUILD_SECRET, apk)
        .setEmails(Arrays.asList("a@example.com", "b@example.com")).setProgressIndicator(indicator)
        .build().uploadDistribution());

    String release = "releases/com.example.app/1a2b3c/";
    assertEquals("Fixes", webApi.storedProperties(release + "release_notes.properties").getProperty("release_notes.body"));
    assertEquals("a@example.com,b@example.com",
        webApi.storedProperties(release + "access-1.properties").getProperty("emails"));
    assertEquals("7", webApi.storedProperties(release + "distribution/fields.properties").getProperty("build_version"));
    assertArrayEquals(apkContent, Files.readAllBytes(webApi.stored(release + "distribution/app-release.apk").toPath()));
    // Upload progress fills the bar's upload portion exactly: bytes written out of the total.
    assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
    assertEquals(Integer.valueOf(100), Collections.max(progress));
  }

  @Test
  public void aWrongBuildSecretIsRefusedWithTheServersMessage() throws Exception {
    try {
      assertFalse(controller(WebApiStandInRule.BUILD_SECRET.replace('f', '0'), null).build().uploadDistribution());
      fail("The stand-in answers a wrong secret with an error message");
    } catch (DadsApiException e) {
      assertEquals("Wrong build secret for this API key", e.getMessage());
    }
    assertFalse(webApi.stored("releases/com.example.app").exists());
  }

  private DistributionController.Builder controller(String buildSecret, File apk) {
    WebApi api = DeveloperTools.createWebApi();
    return new DistributionController.Builder(api, WebApiStandInRule.API_KEY, buildSecret, _release, 100)
        .setReleaseNotes(new ReleaseNotes("text", "Fixes")).setDistributionFile(apk);
  }
}
