/*
 * Runs a command-line helper for Android builds. It sets up log4j logging, creates a shared web
 * API client, parses the arguments into Properties, and runs the requested commands in a fixed
 * order. main, processArgs and gradleMain differ only in how they configure logging, and each one
 * passes control to processArgsInternal and then processProperties. processProperties can stop
 * early for three modes: dependency resolution, standalone native-symbol upload and onboarding.
 * Otherwise it validates the API key and build secret, then runs resource, mapping-file,
 * distribution, build-event and NDK steps. Two static fields, the logger and the web API client,
 * are shared by every method, and the class-load block creates the per-user data directory.
 */
package com.crashlytics.tools.android;

import com.crashlytics.api.RestfulWebApi;
import com.crashlytics.api.WebApi;
import com.crashlytics.api.net.proxy.DefaultProxyFactory;
import com.crashlytics.reloc.com.google.common.base.Charsets;
import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.com.google.common.base.Strings;
import com.crashlytics.reloc.com.google.common.collect.ImmutableSet;
import com.crashlytics.reloc.com.google.common.io.Files;
import com.crashlytics.reloc.org.apache.commons.cli.Options;
import com.crashlytics.reloc.org.apache.ivy.core.module.id.ModuleId;
import com.crashlytics.reloc.org.apache.ivy.core.module.id.ModuleRevisionId;
import com.crashlytics.reloc.org.apache.log4j.Logger;
import com.crashlytics.reloc.org.apache.log4j.PropertyConfigurator;
import com.crashlytics.tools.android.exception.AndroidLibraryExecutionException;
import com.crashlytics.tools.android.exception.DistributionException;
import com.crashlytics.tools.android.exception.PluginException;
import com.crashlytics.tools.android.log.CrashlyticsLogger;
import com.crashlytics.tools.android.log.L4JWrappedLogger;
import com.crashlytics.tools.android.log.StdOutLogger;
import com.crashlytics.tools.android.onboard.CodeChange;
import com.crashlytics.tools.android.onboard.CommandLineOnboarderFactory;
import com.crashlytics.tools.android.onboard.CommandLineOnboardingManager;
import com.crashlytics.tools.android.onboard.DefaultCommandLineOnboarderFactory;
import com.crashlytics.tools.android.onboard.ManifestOnboarder;
import com.crashlytics.tools.android.project.AndroidBuildHandler;
import com.crashlytics.tools.android.project.AndroidProject;
import com.crashlytics.tools.android.project.BuildIdReader;
import com.crashlytics.tools.android.project.CSymManager;
import com.crashlytics.tools.android.project.DataDirDeobsManager;
import com.crashlytics.tools.android.project.DefaultAndroidBuildHandler;
import com.crashlytics.tools.android.project.DefaultManifestData;
import com.crashlytics.tools.android.project.DeobfuscationManager;
import com.crashlytics.tools.android.project.DeobsUploader;
import com.crashlytics.tools.android.project.GradleBuildHandler;
import com.crashlytics.tools.android.project.ManifestData;
import com.crashlytics.tools.android.project.ManifestFileProvider;
import com.crashlytics.tools.android.project.ManifestProvider;
import com.crashlytics.tools.android.project.ResourceUpdateData;
import com.crashlytics.tools.android.project.StandardAndroidProjectFactory;
import com.crashlytics.tools.android.project.StaticBuildIdReader;
import com.crashlytics.tools.android.project.XmlBuildIdReader;
import com.crashlytics.tools.android.project.XmlBuildIdWriter;
import com.crashlytics.tools.android.project.library.AndroidLibraryGraphFactory;
import com.crashlytics.tools.utils.PropertiesUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Every member is static, so the logger, the web API client and the project factory are shared
 * across all calls in one JVM.
 */
public class DeveloperTools {

  public static final String CRASHLYTICS_JAR = "crashlytics.jar";
  /**
   * Resolved once at class load by getAppDataFolder, so it cannot change for the life of the
   * process.
   */
  public static final File CRASHLYTICS_DATA_ROOT;
  public static final String DEVELOPER_TOOLS_ROOT = "com.crashlytics.tools";
  /**
   * The three entry points also place the log file in this directory, under the name
   * LOG_FILE_NAME.
   */
  public static final File CRASHLYTICS_PROJECTS_ROOT;
  /**
   * Ends with a trailing space and is meant to be followed by a reason phrase, as in
   * CRASHLYTICS_HALTED plus CRASHLYTICS_FAILED_DEOBS_UPLOAD_REASON.
   */
  public static final String CRASHLYTICS_HALTED = "Crashlytics halted compilation because it ";
  /**
   * Shared by the warning text and the halt message in the mapping-upload catch block, so both
   * wordings stay the same.
   */
  private static final String CRASHLYTICS_FAILED_DEOBS_UPLOAD_REASON =
    "had a problem uploading the deobs file. Please check network " +
      "connectivity and try again.";
  /**
   * Names classpath resources, not file paths; configureCrashlyticsLogger loads them with the
   * class loader.
   */
  public static final String STANDARD_LOGGER = "log4j.standard.properties";
  public static final String COMMAND_LINE_LOGGER = "log4j.commandline.properties";
  public static final String LOG_FILE_NAME = "crashlytics.log";
  public static final String DEFAULT_PATH = ".";
  public static final String LOCAL_DATA_SUBDIR = ".data";

  /**
   * Every log* method goes through this field. It holds a StdOutLogger from class load until an
   * entry point or setLogger replaces it, so logging works before log4j is configured.
   */
  private static CrashlyticsLogger customLogger;
  /**
   * Created once and reused, so each processProperties call parses its project through the same
   * factory instance.
   */
  private static final StandardAndroidProjectFactory PROJECT_FACTORY;

  static {
    // An exception thrown in this static block surfaces as ExceptionInInitializerError, which
    // leaves the whole class unusable in this JVM.
    CRASHLYTICS_DATA_ROOT = getAppDataFolder();
    CRASHLYTICS_PROJECTS_ROOT = new File(CRASHLYTICS_DATA_ROOT, DEVELOPER_TOOLS_ROOT);

    // A regular file at the path is rejected outright. mkdir creates only the last path element,
    // so on macOS the parent Library/Caches directory must already exist or class loading fails.
    if (CRASHLYTICS_DATA_ROOT.isFile()) {
      throw new RuntimeException("Crashlytics data directory at " +
          CRASHLYTICS_DATA_ROOT.getAbsolutePath() +
          " is not a directory");
    } else if (!CRASHLYTICS_DATA_ROOT.exists() && !CRASHLYTICS_DATA_ROOT.mkdir()) {
      throw new RuntimeException("Crashlytics data directory at " +
          CRASHLYTICS_DATA_ROOT.getAbsolutePath() +
          " could not be created.");
    } else {
      // Reached only when the directory already exists or was just created; both other branches
      // throw before the logger is set.
      customLogger = new StdOutLogger();
    }
    PROJECT_FACTORY = new StandardAndroidProjectFactory();
  }

  /**
   * Upper-cases os.name before matching, so "Mac OS X" becomes "MAC OS X" and gets the
   * Library/Caches subpath. Names such as "Linux" or "Windows 10" get the hidden-folder name. Both
   * results are relative to user.home.
   */
  private static File getAppDataFolder() {
    String os = System.getProperty("os.name").toUpperCase();

    String dataFile = os.contains("MAC") ?
        "Library/Caches/com.crashlytics" :
        ".crashlytics";

    return new File(System.getProperty("user.home"), dataFile);
  }

  /**
   * Uses the standard classpath configuration; see the two-argument overload for how the log path
   * is published.
   */
  public static Logger configureCrashlyticsLogger(File outputDirectory) {
    return configureCrashlyticsLogger(outputDirectory, STANDARD_LOGGER);
  }

  /**
   * Publishes the log file path as the system property crashlytics.logger.home before configuring,
   * so a configuration can refer to it as ${crashlytics.logger.home}. If reading the properties
   * fails, the error goes to stderr and a logger is still returned, with log4j left in whatever
   * state it was in before.
   */
  public static Logger configureCrashlyticsLogger(File outputDirectory, String logConfigurationPath) {
    File logFile = new File(outputDirectory.getAbsolutePath(), LOG_FILE_NAME);
    System.setProperty("crashlytics.logger.home", logFile.getAbsolutePath());

    Properties l4jProps = new Properties();
    try (InputStream l4jStream = DeveloperTools.class.getClassLoader().getResourceAsStream(logConfigurationPath)) {
      l4jProps.load(l4jStream);
      PropertyConfigurator.configure(l4jProps);
    } catch (IOException e) {
      System.err.println("Logger properties could not be intialized.");
      e.printStackTrace(System.err);
    }

    // Returns the parent logger for everything under the com.crashlytics package, which the
    // configurations attach their appenders to.
    return Logger.getLogger("com.crashlytics");
  }

  /**
   * Null until setWebApi runs. processArgsInternal sets it before processProperties, which
   * dereferences it right away.
   */
  private static WebApi sharedWebApi;

  public static WebApi getWebApi() {
    return sharedWebApi;
  }

  /**
   * api must be non-null because its base URL is read first. The match against the default
   * production host is an exact string comparison, so any other value, even one that differs only
   * by a trailing slash, logs a warning.
   */
  public static void setWebApi(WebApi api) {
    if (!"https://api.crashlytics.com".equals(api.getBaseApiUrl())) {
      logW("Crashlytics API host: " + api.getBaseApiUrl(), null);
    }

    sharedWebApi = api;
  }

  /**
   * System property names that override the three endpoints; createWebApi reads them each time it
   * is called.
   */
  protected static final String BASE_API_URL_PROP = "crashlytics.webApiUrl";
  protected static final String CODEMAPPING_API_URL_PROP = "crashlytics.cmApiUrl";
  protected static final String DISTRIBUTION_UPLOADS_API_URL_PROP = "crashlytics.distributionUploadsApiUrl";

  /**
   * Unauthenticated client. The onboarding path asks for an OAUTH client explicitly instead.
   */
  public static WebApi createWebApi() {
    return createWebApi(RestfulWebApi.AuthType.NONE);
  }

  /**
   * Each endpoint is read from its system property on every call, falling back to a fixed default.
   * Changing a property affects clients created later but not the shared one already set.
   */
  public static WebApi createWebApi(RestfulWebApi.AuthType authType) {
    final String baseApiUrl = System.getProperty(BASE_API_URL_PROP,
        "https://api.crashlytics.com");
    final String codeMappingApiUrl = System.getProperty(CODEMAPPING_API_URL_PROP,
        "https://cm.crashlytics.com");
    final String distributionUploadsApiUrl = System.getProperty(DISTRIBUTION_UPLOADS_API_URL_PROP,
        "https://distribution-uploads.crashlytics.com");

    return new RestfulWebApi(baseApiUrl, codeMappingApiUrl, distributionUploadsApiUrl, authType,
        new DefaultProxyFactory());
  }

  /**
   * A null logger makes every later log* call throw NullPointerException.
   */
  public static void setLogger(CrashlyticsLogger logger) {
    customLogger = logger;
  }

  public static void logD(String msg) {
    customLogger.logD(msg);
  }

  public static void logI(String msg) {
    customLogger.logI(msg);
  }

  public static void logW(String msg, Throwable t) {
    customLogger.logW(msg, t);
  }

  public static void logE(String msg, Throwable t) {
    customLogger.logE(msg, t);
  }

  /**
   * Starting at index 3 skips the getStackTrace frame, currentStackAsString and logStackW itself,
   * so the first frame printed is the caller's.
   */
  public static void logStackW(String msg) {
    logW(msg + "\n" + currentStackAsString(3), null);
  }

  public static void logStackE(String msg) {
    logE(msg + "\n" + currentStackAsString(3), null);
  }

  /**
   * Each frame is written tab-indented on its own line. If frameStartIndex is at or past the trace
   * length, the result is empty.
   */
  private static StringBuffer currentStackAsString(int frameStartIndex) {
    StackTraceElement[] trace = Thread.currentThread().getStackTrace();
    StringBuffer sb = new StringBuffer();
    for (int i = frameStartIndex; i < trace.length; i++) {
      sb.append("\t" + trace[i] + "\n");
    }
    return sb;
  }

  public static void main(String[] args) {
    // Command-line use: the log4j configuration comes from the COMMAND_LINE_LOGGER classpath
    // resource.
    setLogger(new L4JWrappedLogger(configureCrashlyticsLogger(CRASHLYTICS_PROJECTS_ROOT, COMMAND_LINE_LOGGER)));
    processArgsInternal(args);
  }

  public static void processArgs(String[] args) {
    // Embedded use: same flow as main, but with the STANDARD_LOGGER configuration.
    setLogger(new L4JWrappedLogger(configureCrashlyticsLogger(CRASHLYTICS_PROJECTS_ROOT, STANDARD_LOGGER)));
    processArgsInternal(args);
  }

  public static void gradleMain(String[] args) {
    // Gradle use: the log4j configuration is built in code instead of loaded from a resource.
    setLogger(new L4JWrappedLogger(configureGradleLogger(CRASHLYTICS_PROJECTS_ROOT)));
    processArgsInternal(args);
  }

  /**
   * The root logger writes WARN and above to the console. com.crashlytics logs DEBUG to a rolling
   * file, and because log4j loggers are additive by default its events also reach the root console
   * appender. The console's INFO threshold then keeps debug output to the file only.
   */
  public static Logger configureGradleLogger(File outputDirectory) {
    File logFile = new File(outputDirectory.getAbsolutePath(), LOG_FILE_NAME);
    // Must run before PropertyConfigurator.configure, because the file appender's File value below
    // is resolved from this system property.
    System.setProperty("crashlytics.logger.home", logFile.getAbsolutePath());

    Properties l4jProps = new Properties();
    l4jProps.put("log4j.rootLogger", "WARN, stdout");
    l4jProps.put("log4j.appender.stdout", "com.crashlytics.tools.utils.log.ConsoleAppender");
    l4jProps.put("log4j.appender.stdout.layout", "com.crashlytics.tools.utils.log.PatternLayout");
    l4jProps.put("log4j.appender.stdout.layout.ConversionPattern", "%5p - %m%n");
    l4jProps.put("log4j.appender.stdout.threshold", "INFO");

    l4jProps.put("log4j.logger.com.crashlytics", "DEBUG, crashlytics");
    l4jProps.put("log4j.appender.crashlytics", "com.crashlytics.tools.utils.log.RollingFileAppender");
    l4jProps.put("log4j.appender.crashlytics.File", "${crashlytics.logger.home}");
    l4jProps.put("log4j.appender.crashlytics.layout", "com.crashlytics.tools.utils.log.PatternLayout");
    l4jProps.put("log4j.appender.crashlytics.layout.ConversionPattern", "%d{yyyy-MM-dd HH:mm:ss.SSS} [%p] (%t) %c %x - %m%n");
    l4jProps.put("log4j.appender.crashlytics.append", "true");
    // With one active file and three backups of 10MB each, the log uses at most about 40MB on
    // disk.
    l4jProps.put("log4j.appender.crashlytics.MaxBackupIndex", "3");
    l4jProps.put("log4j.appender.crashlytics.MaxFileSize", "10MB");

    // Turns off logging for the relocated third-party packages, which would otherwise inherit the
    // DEBUG file logging from their com.crashlytics parent.
    l4jProps.put("log4j.logger.com.crashlytics.reloc", "OFF");
    l4jProps.put("log4j.logger.com.crashlytics.dependency.reloc", "OFF");

    PropertyConfigurator.configure(l4jProps);
    return Logger.getLogger("com.crashlytics");
  }

  /**
   * The two plugin exception types are rethrown unchanged so callers can tell them apart. Any
   * other exception is logged once and wrapped in a PluginException.
   */
  private static void processArgsInternal(String[] args) {
    try {
      final Options options = CrashlyticsOptions.createOptions();
      // Must run before processProperties, which calls setters on sharedWebApi before any command.
      setWebApi(DeveloperTools.createWebApi());

      final Properties properties = PropertiesUtils.processArgs(DeveloperTools.class.getName(),
          args,
          options);

      // A null result from argument parsing ends the run quietly, without running any command or
      // raising an error.
      if (properties == null) {
        return;
      }

      processProperties(properties);
    } catch (AndroidLibraryExecutionException androidLibraryException) {
      throw androidLibraryException;
    } catch (PluginException ex) {
      throw ex;
    } catch (Exception e) {
      final String message = "Crashlytics Developer Tools error.";
      logE(message, e);
      throw new PluginException(message, e);
    }
  }

  /**
   * Three outcomes: a key in the open-source format only logs at debug and is accepted, a
   * malformed key throws, and a valid key is logged. The open-source check comes first, so such a
   * key never reaches the format check. For libraries the error is
   * AndroidLibraryExecutionException, which processArgsInternal passes through unwrapped;
   * otherwise it is IllegalArgumentException, which gets wrapped.
   */
  private static void processApiKey(String apiKey, boolean isLibrary) throws Exception {
    if (ApiKeyValidator.isOpenSourceApiKeyFormat(apiKey)) {
      logD("Crashlytics API key is empty. To enable real-time crash reporting with Crashlytics, visit http://www.crashlytics.com.");
    } else if (!ApiKeyValidator.isValidApiKeyFormat(apiKey)) {
      String illegalApiKeyMessage = "Crashlytics found an invalid API key: " + apiKey + ". \n";
      if (isLibrary) {
        illegalApiKeyMessage += "It looks like Crashlytics is being applied to your Android Library! Just remove\n" +
            "apply plugin: 'Crashlytics'\n" +
            "from your library project. If you're looking for Library support, please contact " +
            getSupportEmail();
        throw new AndroidLibraryExecutionException(illegalApiKeyMessage);
      } else {
        illegalApiKeyMessage += "Check the Crashlytics" +
            " plugin to make sure that the application has been added successfully!" +
            " \nContact " +
            getSupportEmail() +
            " for assistance.";
        throw new IllegalArgumentException(illegalApiKeyMessage);
      }
    } else {
      logD("apiKey is " + apiKey);
    }
  }

  /**
   * Throws when the secret is null but required (uploadDist was given), or when it is present but
   * fails the format check. A null secret is allowed when no distribution upload is requested.
   * Null or empty secrets get the missing-secret message, which names the properties file.
   */
  private static void processBuildSecret(String buildSecret, boolean buildSecretRequired) throws Exception {
    if ((buildSecret == null && buildSecretRequired) || (buildSecret != null && !ApiKeyValidator.isValidBuildSecretFormat(buildSecret))) {
      if (Strings.isNullOrEmpty(buildSecret)) {
        throw new IllegalArgumentException("Your " + getPropertiesFileName() + " file is missing your build secret." +
            "\nCheck the Crashlytics" +
            " plugin to make sure that the application has been added successfully!" +
            " \nContact " +
            getSupportEmail() +
            " for assistance.");
      } else {
        // The secret itself is left out of the message, which ends up in the log
        throw new IllegalArgumentException("Invalid build secret" +
            ".\nCheck the Crashlytics" +
            " plugin to make sure that the application has been added successfully!" +
            " \nContact " +
            getSupportEmail() +
            " for assistance.");
      }
    }
  }

  /**
   * processProperties requires at least one of these as a property key. Flags such as
   * resourceCheck or buildEvent are not listed, so they cannot run on their own.
   */
  private static String[] VALID_COMMANDS = {"generateResourceFile",
      "cleanupResourceFile",
      "storeDeobs",
      "uploadDeobs",
      "uploadDist",
      "generateCSyms",
      "cacheCSyms",
      "uploadCSyms",
      "resolveDependencies",
      "checkForUpdates",
      "onboard",
      "externalCSymUpload"
  };

  /**
   * Known tool IDs that generateUserAgent maps to a display name; any other ID is used as given.
   */
  public static final String TOOL_ID_ANT = "com.crashlytics.tools.ant";
  public static final String TOOL_ID_MAVEN = "com.crashlytics.crashlytics-maven";
  public static final String TOOL_ID_GRADLE = "com.crashlytics.tools.gradle.crashlytics-gradle";
  private static final String USER_AGENT_FORMAT = "Crashlytics %s Plugin for";
  /**
   * Read only by generateUserAgent.
   */
  private static Map<String, String> _toolIdToName = new HashMap<String, String>() {{
    put(TOOL_ID_ANT, "Ant");
    put(TOOL_ID_MAVEN, "Maven");
    put(TOOL_ID_GRADLE, "Gradle");
  }};

  private static void processProperties(Properties properties) throws Exception {

    // The keys in this set are left out of the debug dump of the arguments, so the password value
    // does not reach the log.
    final Set<String> keysToSkip = ImmutableSet.of("fabricPassword");
    logD("Invoked Crashlytics Developer Tools with arguments: " +
        PropertiesUtils.toString(properties, keysToSkip));

    // Only presence counts, so a command given with the value "false" still passes this check. The
    // NDK steps later test the value with Boolean.valueOf, so for example generateCSyms=false
    // passes here but generates nothing.
    boolean hasAtLeastOneValidCommand = false;
    for (String validCommand : VALID_COMMANDS) {
      hasAtLeastOneValidCommand |= properties.containsKey(validCommand);
    }

    if (!hasAtLeastOneValidCommand) {
      throw new IllegalArgumentException("Required argument(s) missing.");
    }

    // tool and version are used only as a pair. Otherwise the jar manifest's Implementation-Title
    // and Implementation-Version are used, and either can be null when the class is not loaded
    // from a jar with those entries.
    String toolId, toolVersion;
    if (properties.containsKey("tool") &&
        properties.containsKey("version")) {
      toolId = properties.getProperty("tool");
      toolVersion = properties.getProperty("version");
    } else {
      Package packageInfo = DeveloperTools.class.getPackage();
      toolId = packageInfo.getImplementationTitle();
      toolVersion = packageInfo.getImplementationVersion();
    }
    String osName = System.getProperty("os.name");

    // Stamped on the shared client before any branch below makes a request, so every request
    // carries the same tool identity.
    sharedWebApi.setToolId(toolId);
    sharedWebApi.setToolVersion(toolVersion);
    sharedWebApi.setOperatingSystem(osName);
    sharedWebApi.setUserAgent(generateUserAgent(toolId, toolVersion, osName));

    // Boolean.valueOf is true only for "true" in any letter case, and a missing enableNDK gives
    // false. In that case dependency resolution runs alone and returns, ignoring any other command
    // given. With enableNDK=true, resolution happens in the NDK block instead, and only if
    // resolveDependencies itself is "true".
    if (properties.containsKey("resolveDependencies") &&
        !Boolean.valueOf(properties.getProperty("enableNDK"))) {
      // normal dependency resolution mode
      DependencyResolver.resolve(properties, false);
      return;
    }

    // Standalone symbol upload when none of the three NDK step keys is given. It skips project
    // parsing entirely and instead needs the manifest and both NDK output paths, then runs
    // generate, cache and upload in that order.
    if (properties.containsKey("externalCSymUpload") &&
        !properties.containsKey("generateCSyms") &&
        !properties.containsKey("uploadCSyms") &&
        !properties.containsKey("cacheCSyms")) {
      if (properties.containsKey("androidBaseManifest") &&
          properties.containsKey("androidNdkOut") &&
          properties.containsKey("androidNdkLibsOut")) {
        // Uses projectPath when given, else the current working directory.
        final File dataDirectory = properties.containsKey("projectPath") ? new File(properties.getProperty("projectPath", DEFAULT_PATH)) : new File(DEFAULT_PATH);
        // getApiKey returns a Guava Optional, so a manifest without a key makes get() throw
        // IllegalStateException, which processArgsInternal wraps.
        final ManifestData manifestData = DefaultManifestData.createManifest(new ManifestFileProvider(new File(properties.getProperty("androidBaseManifest"))), new File(""));
        CSymManager manager = CSymManager.create(properties,
            dataDirectory,
            manifestData,
            new File(properties.getProperty("androidNdkOut")),
            new File(properties.getProperty("androidNdkLibsOut")),
            manifestData.getApiKey().get(),
            getWebApi());
        manager.generate();
        manager.cache();
        manager.upload();
        logI("Symbol upload complete!");

        return;
      } else {
        throw new IllegalArgumentException("androidBaseManifest, androidNdkOut, and androidNdkLibsOut must be defined");
      }
    }

    final AndroidProject project;
    // An IllegalArgumentException from parsing is rethrown with a support message and the original
    // as cause. When the androidLibrary flag is set, it is rethrown instead as
    // AndroidLibraryExecutionException so it reaches the caller unwrapped.
    try {
      project = PROJECT_FACTORY.create(properties);
    } catch (IllegalArgumentException e) {
      if (properties.containsKey("androidLibrary")) {
        throw new AndroidLibraryExecutionException(
            "Crashlytics could not parse the Android Project structure.\n" +
                "It looks like Crashlytics is being applied to your Android Library! Just remove\n" +
                "apply plugin: 'Crashlytics'\n" +
                "from your library project. If you're looking for Library support, please contact " +
                getSupportEmail(),
            e);
      } else {
        throw new IllegalArgumentException("Crashlytics could not parse the" +
            " Android Project structure. \n" +
            "Contact " +
            getSupportEmail() +
            " for assistance.",
            e);
      }
    }

    // Onboarding uses its own OAUTH client instead of the shared one, and runs before key and
    // secret validation, so a project without them can still be onboarded. Success returns without
    // running any later step.
    if (properties.containsKey("onboard")) {
      final String fabricEmail = properties.getProperty("fabricEmail");
      final String fabricPassword = properties.getProperty("fabricPassword");
      final WebApi authenticatedApi = DeveloperTools.createWebApi(RestfulWebApi.AuthType.OAUTH);
      final File kitsProperties = new File(project.getRootPath(), "kits.properties");
      final ManifestProvider provider = new ManifestFileProvider(project.getManifestFile());

      final CommandLineOnboarderFactory onboarderFactory = new DefaultCommandLineOnboarderFactory(
          provider,
          kitsProperties,
          project.getPropertiesPath());

      final CommandLineOnboardingManager onboardingManager = new CommandLineOnboardingManager(onboarderFactory,
          authenticatedApi,
          fabricEmail,
          fabricPassword,
          customLogger);

      final boolean onboardingSuccessful = onboardingManager.onboard();

      if (!onboardingSuccessful) {
        // System.exit ends the whole JVM, including a host build process that loaded this class,
        // instead of throwing.
        System.exit(1);
      }
      return;
    }

    final String apiKey = project.getApiKey();
    // Library status comes from the androidLibrary flag, which decides which exception type
    // processApiKey throws.
    processApiKey(apiKey, properties.containsKey("androidLibrary"));

    final String buildSecret = project.getBuildSecret();
    // The secret is required only when uploadDist is present.
    processBuildSecret(buildSecret, properties.containsKey("uploadDist"));
    String packageName = project.getPackageName();

    // Fails the build with PluginException when the project's resource file is missing. The
    // message includes a registration link with the key and package name when the package name is
    // known.
    if (properties.containsKey("resourceCheck")) {
      logD("Checking for Resource");
      File resourceFile = project.getResourceFile();

      if (!resourceFile.exists()) {
        final String failMessage;
        if (packageName != null) {
          failMessage = "Your team has updated " + packageName + " to include real-time crash reporting with Crashlytics.\n" +
              "Confirm you're part of this team and set up Android Studio here:\n" +
              "https://crashlytics.com/register/" + apiKey + "/android/" + packageName;
        } else {
          failMessage = "Your team has updated this project to include real-time crash reporting with Crashlytics.\n" +
              "Confirm you're part of this team and set up Android Studio here:\n" +
              "https://crashlytics.com";
        }

        logD(failMessage);
        throw new PluginException(failMessage);
      }
    }

    final BuildIdReader buildIdReader;
    final AndroidBuildHandler buildHandler;

    // A buildId property fixes the id: it is written to com_crashlytics_build_id.xml under
    // targetResValueDir/values, which is created first. Without it, the id is read from and
    // written to the project's resource file.
    if (properties.containsKey("buildId")) {
      String buildId = properties.getProperty("buildId");
      buildIdReader = new StaticBuildIdReader(buildId);

      File fabricResValuesDir = new File(properties.getProperty("targetResValueDir"), "values");
      fabricResValuesDir.mkdirs();
      buildHandler = GradleBuildHandler.create(sharedWebApi,
          project,
          new XmlBuildIdWriter(new File(fabricResValuesDir, "com_crashlytics_build_id.xml")),
          buildId);
    } else {
      buildIdReader = XmlBuildIdReader.create(project.getResourceFile());
      buildHandler = new DefaultAndroidBuildHandler(sharedWebApi, project,
          new XmlBuildIdWriter(project.getResourceFile()),
          buildIdReader);
    }


    // Shares the build-id reader chosen above, so cached mapping files follow the same id source
    // as the resources.
    final DeobfuscationManager deobsManager = new DataDirDeobsManager(project, buildIdReader);

    if (properties.containsKey("generateResourceFile")) {
      // The apiKey property only acts as a trigger here; the key written into the manifests is the
      // one read from the project.
      if (properties.containsKey("injectableManifest") &&
          properties.containsKey("apiKey")) {
        logD("Generating crashlytics resources with injected API key");
        for (File outputManifest : project.getOutputManifestFiles()) {
          Optional<String> outputManifestApiKey = DefaultManifestData.createManifest(new ManifestFileProvider(outputManifest)).getApiKey();

          // Output manifests that already carry the project key are left alone, so repeated runs
          // make no further changes.
          if (!outputManifestApiKey.isPresent() || !apiKey.equals(outputManifestApiKey.get())) {
            ManifestOnboarder onboarder = new ManifestOnboarder(
                new ManifestFileProvider(outputManifest),
                Optional.of(apiKey),
                Optional.absent(),
                false);
            final List<CodeChange> manifestChanges = onboarder.getCodeChanges();
            for (CodeChange change : manifestChanges) {
              logD("Applying changes: " + change);
              change.applyChange();
            }
          }
        }
      }

      // preserveBuildId skips updateBuildResources, so the existing build id stays in place.
      if (!properties.containsKey("preserveBuildId")) {
        logD("Generating crashlytics resources");
        ResourceUpdateData updatedResources = buildHandler.updateBuildResources();
        logD("Set build id to " + updatedResources.getBuildId());
      }
    }

    // Runs after generation, so a run given both commands ends with the resources cleaned.
    if (properties.containsKey("cleanupResourceFile")) {
      logD("Cleaning crashlytics resources");
      buildHandler.cleanBuildResources();
    }

    if (properties.containsKey("obfuscating") &&
        properties.containsKey("storeDeobs")) {
      logD("Caching deobfuscation file");
      final File deobsFile = new File(properties.getProperty("storeDeobs"));

      if (!properties.containsKey("obfuscator") ||
          !properties.containsKey("obVer")) {
        throw new IllegalArgumentException("storeDeobs requires obfuscator and obVer");
      }

      if (deobsFile.exists()) {
        final String obfuscator = properties.getProperty("obfuscator");
        final String obfuscatorVer = properties.getProperty("obVer");

        logD("Saving deobfuscation file: " + deobsFile);
        deobsManager.storeDeobfuscationFile(deobsFile,
            obfuscator,
            obfuscatorVer);
      } else {
        logD("Crashlytics detected deobfuscation, but did not find a mapping file at " + deobsFile);
      }
    }

    if (properties.containsKey("uploadDeobs")) {
      logD("Uploading deobfuscation file");
      // With no cached files the step only logs at debug. A failed upload, shown by a false result
      // or an exception, only warns unless requireUploadSuccess is present, in which case it
      // throws a PluginException to halt the build.
      boolean hasFiles = deobsManager.hasCachedDeobfuscationFiles();
      DeobsUploader uploader = new DeobsUploader(getWebApi());

      if (hasFiles) {
        boolean requireSuccess = properties.containsKey("requireUploadSuccess");

        try {
          boolean result = uploader.uploadDeobfuscationFiles(deobsManager, apiKey);
          if (result) {
            logD("Deobfuscation file(s) uploaded.");
          } else {
            logW("Crashlytics had a problem uploading the deobs file. " +
                "Please check network connectivity and try again...", null);
            if (requireSuccess) {
              throw new PluginException(CRASHLYTICS_HALTED + "had a problem uploading the deobs file. " +
                  "Please check network connectivity and try again...");
            }
          }
        } catch (Exception e) {
          logW("Crashlytics " + CRASHLYTICS_FAILED_DEOBS_UPLOAD_REASON, e);
          if (requireSuccess) {
            throw new PluginException(CRASHLYTICS_HALTED + CRASHLYTICS_FAILED_DEOBS_UPLOAD_REASON, e);
          }
        }
      } else {
        logD("Crashlytics found no deobfuscation files.");
      }
    }

    if (properties.containsKey("uploadDist")) {
      final String apkPath = properties.getProperty("uploadDist");
      final File apkFile = new File(apkPath);

      // Notifications default to on. Only a non-empty property overrides them, through
      // Boolean.valueOf, so "yes" or "1" turns them off and "TRUE" keeps them on.
      boolean sendNotifications = true;
      final String sendNotificationsProp = properties.getProperty("betaDistributionNotifications");
      if (sendNotificationsProp != null && !sendNotificationsProp.isEmpty()) {
        sendNotifications = Boolean.valueOf(sendNotificationsProp);
      }

      // Each of the three values comes from its direct property, or from a file named by the
      // matching path property when the direct value is empty.
      String emails = getPropertyValueOrValueFromPropertyPath("betaDistributionEmails",
          "betaDistributionEmailsFilePath",
          properties);

      String groups = getPropertyValueOrValueFromPropertyPath("betaDistributionGroupAliases",
          "betaDistributionGroupAliasesFilePath",
          properties);

      String releaseNotes = getPropertyValueOrValueFromPropertyPath("betaDistributionReleaseNotes",
          "betaDistributionReleaseNotesFilePath",
          properties);

      try {
        DistributionTasks.uploadDistribution(apiKey,
            buildSecret,
            apkFile,
            emails,
            groups,
            releaseNotes,
            sendNotifications,
            getWebApi());
      } catch (DistributionException e) {
        throw new PluginException("Distribution upload failed.", e);
      }
    }

    // Sent after resources, mapping files and the distribution have been handled in this run.
    if (properties.containsKey("buildEvent")) {
      buildHandler.notifyBuildEvent();
    }

    // Unlike the presence checks above, every step in this block tests the property value with
    // Boolean.valueOf. The steps run in the order generate, cache, upload, then resolve
    // dependencies and check for updates.
    if (Boolean.valueOf(properties.getProperty("enableNDK"))) {
      CSymManager manager = CSymManager.create(properties,
          project.getDataDirectory(),
          project.getManifestData(),
          project.getNdkOutDir(),
          project.getNdkLibsOutDir(),
          project.getApiKey(),
          getWebApi());


      if (Boolean.valueOf(properties.getProperty("generateCSyms"))) {
        manager.generate();
      }

      if (Boolean.valueOf(properties.getProperty("cacheCSyms"))) {
        manager.cache();
      }

      if (Boolean.valueOf(properties.getProperty("uploadCSyms"))) {
        manager.upload();
      }

      // Resolves dependencies in NDK mode (second argument true), then builds the resulting
      // library graph under the project root.
      if (Boolean.valueOf(properties.getProperty("resolveDependencies"))) {
        final DependencyResolver.Resolution dependencies = DependencyResolver.resolve(properties, true);
        DeveloperToolsLibraryFactory
            factory = new DeveloperToolsLibraryFactory(project.getRootPath());
        factory.buildProjects(AndroidLibraryGraphFactory.getLibraries(dependencies.resolution, dependencies.kits), true, null);
      }

      if (Boolean.valueOf(properties.getProperty("checkForUpdates"))) {
        final Collection<ModuleRevisionId> outdated = DependencyResolver.getOutdated(properties, true);

        // repeat gives three newlines and println adds one more, so four line breaks surround the
        // notices, and only when something is outdated.
        if (outdated.size() > 0) {
          System.out.println(Strings.repeat("\n", 3));
        }

        for (final ModuleRevisionId module : outdated) {
          final ModuleId moduleId = module.getModuleId();
          // Builds the group:name form, and group:name:revision for the suggested kits.properties
          // entry.
          final String kitsPropertiesFormattedVersionless = moduleId.getOrganisation() + ':' + moduleId.getName();
          final String kitsPropertiesFormatted = kitsPropertiesFormattedVersionless + ':' + module.getRevision();
          final String newVersionMessage = "| A new version of " + kitsPropertiesFormattedVersionless + " is available!";
          final String newVersionUpdateMessage = "| Update your kits.properties entry to '" + kitsPropertiesFormatted + "' |";
          // If U is the length of the update line, the border line is 1 + (U−2) + 1 = U characters
          // and the first message line is padded to U as well, so the box edges line up. The
          // padding works out to 10 plus the revision's length, so it never goes negative.
          final String border = Strings.repeat("-", newVersionUpdateMessage.length() - 2);
          final String padding = Strings.repeat(" ", newVersionUpdateMessage.length() - newVersionMessage.length() - 1);
          System.out.println("\t+" + border + "+");
          System.out.println("\t" + newVersionMessage + padding + "|");
          System.out.println("\t" + newVersionUpdateMessage);
          System.out.println("\t+" + border + "+");
        }

        if (outdated.size() > 0) {
          System.out.println(Strings.repeat("\n", 3));
        }
      }
    }
  }

  /**
   * A non-empty direct value wins; otherwise the whole file at the path property is read as UTF-8.
   * If both are empty, the direct value is returned as it is, possibly null. A path that cannot be
   * read throws IOException.
   */
  private static String getPropertyValueOrValueFromPropertyPath(String valueProperty, String pathProperty, Properties props) throws IOException {
    String value = props.getProperty(valueProperty);
    String valuePath = props.getProperty(pathProperty);

    if (Strings.isNullOrEmpty(value) && !Strings.isNullOrEmpty(valuePath)) {
      value = Files.toString(new File(valuePath), Charsets.UTF_8);
    }

    return value;
  }

  /**
   * A known tool ID is placed into USER_AGENT_FORMAT; an unknown one is used raw. The OS name and
   * version follow. For example, the Gradle ID with version 1.2 on Linux gives the format filled
   * with "Gradle", then " Linux/1.2".
   */
  private static String generateUserAgent(String toolId, String toolVersion, String osName) {
    String toolName = _toolIdToName.get(toolId);
    toolName = toolName != null ? String.format(USER_AGENT_FORMAT, toolName) : toolId;
    return toolName + " " + osName + "/" + toolVersion;
  }

  public static String getPluginName() {
    return "Fabric";
  }

  /**
   * Named in the missing-build-secret error message.
   */
  public static String getPropertiesFileName() {
    return "fabric.properties";
  }

  /**
   * Appended to the API key, build secret and project-parsing error messages.
   */
  public static String getSupportEmail() {
    return "support@fabric.io";
  }

  public static String getSettingsUrl() {
    return "https://fabric.io/settings/organizations";
  }
}
