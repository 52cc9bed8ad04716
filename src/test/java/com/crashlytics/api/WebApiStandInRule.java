package com.crashlytics.api;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import standin.webapi.WebApiStandIn;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

/**
 * Starts the web API stand-in on a free port with a copy of stubs/webapi/accounts.csv, and points
 * the tool's three web API URLs at it.
 */
public class WebApiStandInRule extends ExternalResource {
  public static final String API_KEY = "0123456789abcdef0123456789abcdef01234567";
  public static final String BUILD_SECRET = "fedcba9876543210fedcba9876543210fedcba9876543210fedcba9876543210";
  private static final String[] URL_PROPERTIES =
      {"crashlytics.webApiUrl", "crashlytics.cmApiUrl", "crashlytics.distributionUploadsApiUrl"};

  private final TemporaryFolder _folder = new TemporaryFolder();
  private WebApiStandIn _standIn;

  @Override
  protected void before() throws Throwable {
    _folder.create();
    File accounts = _folder.newFile("accounts.csv");
    // The path is relative to the working directory. The server is given a copy in the temporary
    // folder, never the checked-in file.
    Files.copy(Paths.get("../stubs/webapi/accounts.csv"), accounts.toPath(), StandardCopyOption.REPLACE_EXISTING);
    // Port 0 lets the system choose a free port, and url() reports the one chosen.
    _standIn = WebApiStandIn.start(0, accounts, _folder.newFolder("data"));
    for (String property : URL_PROPERTIES) {
      // These are JVM-wide system properties, so every tool run in the test reaches this server
      // until after() clears them.
      System.setProperty(property, _standIn.url());
    }
  }

  @Override
  protected void after() {
    // The server is stopped before its data folder is deleted.
    _standIn.stop();
    for (String property : URL_PROPERTIES) {
      System.clearProperty(property);
    }
    _folder.delete();
  }

  /** The file the stand-in stored under the given path of its data folder. */
  public File stored(String path) {
    return new File(_standIn.dataDir(), path);
  }

  /** The properties file the stand-in stored under the given path of its data folder. */
  public Properties storedProperties(String path) throws IOException {
    Properties properties = new Properties();
    // This throws FileNotFoundException if the server stored nothing at that path.
    try (InputStream in = new FileInputStream(stored(path))) {
      properties.load(in);
    }
    return properties;
  }
}
