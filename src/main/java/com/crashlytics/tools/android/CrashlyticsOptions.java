/*
 * Defines the command-line vocabulary of the Crashlytics Android build tooling: public string
 * constants that name each option, private constants that give argument display names, and a
 * factory that turns them into an Apache Commons CLI Options set. createOptions builds each Option
 * in one of two ways: as a bare flag through the Option constructor, or as a value-taking option
 * through the static OptionBuilder chain. It then registers them all and returns the new set.
 * Callers parse arguments against that set and read values back by the same public constants, so
 * each constant's string is the token users type after a dash. The same strings also serve as
 * property keys, as in DependencyResolver's labsUsername and labsPassword lookups.
 */
package com.crashlytics.tools.android;

import com.crashlytics.reloc.org.apache.commons.cli.Option;
import com.crashlytics.reloc.org.apache.commons.cli.OptionBuilder;
import com.crashlytics.reloc.org.apache.commons.cli.Options;

/**
 * Definitions of all parameters for the Crashlytics plugins.
 */
public final class CrashlyticsOptions {
  /**
   * Only generate resource file.
   */
  public static final String OPT_GENERATE_RESOURCE_FILE = "generateResourceFile";
  /**
   * Cleanup old resource file associated with the project
   */
  public static final String OPT_CLEANUP_RESOURCE_FILE = "cleanupResourceFile";
  /**
   * Notification that a build event has occurred
   */
  public static final String OPT_NOTIFY_BUILD_EVENT = "buildEvent";
  /**
   * Deobfuscation file(s)
   */
  public static final String OPT_STORE_DEOBS = "storeDeobs";
  /**
   * Release binary.
   */
  public static final String OPT_UPLOAD_DIST = "uploadDist";
  /**
   * Path to beta distribution emails file.
   */
  public static final String OPT_BETA_DIST_EMAILS_PATH = "betaDistributionEmailsFilePath";
  /**
   * Path to beta distribution group aliases file.
   */
  public static final String OPT_BETA_DIST_GROUPS_PATH = "betaDistributionGroupAliasesFilePath";
  /**
   * Path to beta distribution release notes file.
   */
  public static final String OPT_BETA_DIST_RELEASE_NOTES_PATH =
      "betaDistributionReleaseNotesFilePath";
  /**
   * String delimited list of email addresses used for beta distributions.
   */
  public static final String OPT_BETA_DIST_EMAILS = "betaDistributionEmails";
  /**
   * String delimited list of group aliases used for beta distributions.
   */
  public static final String OPT_BETA_DIST_GROUPS = "betaDistributionGroupAliases";
  /**
   * Release notes for beta distributions.
   */
  public static final String OPT_BETA_DIST_RELEASE_NOTES = "betaDistributionReleaseNotes";
  /**
   * Send notifications of beta distribution once processed.
   */
  public static final String OPT_BETA_DIST_NOTIFICATIONS = "betaDistributionNotifications";
  /**
   * Crashlytics API secret for authorized uploader.
   */
  public static final String OPT_BUILD_SECRET = "apiSecret";
  /**
   * Build is being obfuscated.
   */
  public static final String OPT_OBFUSCATING = "obfuscating";
  /**
   * Obfuscator used in build pipeline.
   */
  public static final String OPT_OBFUSCATOR = "obfuscator";
  /**
   * Obfuscator software version.
   */
  public static final String OPT_OBFUSCATOR_VERSION = "obVer";
  /**
   * Attempt deobfuscation upload.
   */
  public static final String OPT_UPLOAD_DEOBS = "uploadDeobs";

  /**
   * Path to Android project.
   */
  public static final String OPT_PATH = "projectPath";
  /**
   * Path to AndroidManifest.xml.
   */
  public static final String OPT_MANIFEST_PATH = "androidManifest";
  /**
   * Path to base AndroidManifest.xml.
   */
  public static final String OPT_BASE_MANIFEST_PATH = "androidBaseManifest";
  /**
   * Path to the output AndroidManifest.xml directories.
   */
  public static final String OPT_OUTPUT_MANIFEST_DIRECTORIES = "androidOutputManifestDirectories";
  /**
   * Path to the Android res/.
   */
  public static final String OPT_RES_PATH = "androidRes";
  /**
   * Build ID.
   */
  public static final String OPT_BUILD_ID = "buildId";
  /**
   * Argument name for the build ID.
   */
  public static final String OPT_BUILD_ID_ARG = "buildIdArg";
  /**
   * Resolve dependencies from a file.
   */
  public static final String OPT_RESOLVE_DEPENDENCIES = "resolveDependencies";
  /**
   * Project dependencies
   */
  public static final String OPT_DEPENDENCIES = "dependencies";
  /**
   * Onboard a new app.
   */
  public static final String OPT_ONBOARD = "onboard";
  /**
   * Fabric email address
   */
  public static final String OPT_FABRIC_EMAIL = "fabricEmail";
  /**
   * Fabric password
   */
  public static final String OPT_FABRIC_PASSWORD = "fabricPassword";

  //Meta-data
  public static final String OPT_RES_FILE = "resFile";

  /**
   * Path to Android assets.
   */
  public static final String OPT_ASSETS_PATH = "androidAssets";

  /**
   * Override project package
   */
  public static final String OPT_RENAMED_PACKAGE = "renamedPackage";

  /**
   * Package is an Android library.
   */
  public static final String OPT_ANDROID_LIBRARY = "androidLibrary";
  /**
   * Bare flags without values; verbose and quiet are registered independently and no OptionGroup
   * makes them exclusive, so a parser accepts both together.
   */
  public static final String OPT_VERBOSE = "verbose";
  public static final String OPT_QUIET = "quiet";
  public static final String OPT_RESOURCE_CHECK = "resourceCheck";
  /**
   * Holds the same string as OPT_NOTIFY_BUILD_EVENT, so both constants name the single buildEvent
   * flag registered below, and testing either one reads the same parsed result.
   */
  public static final String OPT_BUILD_EVENT = "buildEvent";

  /**
   * Tool name and version take values; their usage arg names are built by appending arg, giving
   * toolarg and versionarg.
   */
  public static final String OPT_TOOL_ID = "tool";
  public static final String OPT_TOOL_VERSION = "version";
  /**
   * A flag that pairs with apiKey, whose value is described as being added to the manifest when it
   * is injectable.
   */
  public static final String OPT_INJECTABLE_MANIFEST = "injectableManifest";
  public static final String OPT_API_KEY = "apiKey";
  public static final String OPT_TWITTER_TOKEN = "twitterPluginId";
  public static final String OPT_TARGET_RES_VALUES_DIR = "targetResValueDir";
  /**
   * preserveBuildId is a bare flag, while enableNDK takes an argument, so the parser consumes the
   * next token as its value rather than treating presence alone as enabling.
   */
  public static final String OPT_PRESERVE_BUILD_ID = "preserveBuildId";
  public static final String OPT_ENABLE_NDK = "enableNDK";

  /**
   * Both NDK output options take one path each, shown in usage as androidNdkOutPath and
   * androidNdkLibsOutPath.
   */
  public static final String OPT_NDKOUT_PATH = "androidNdkOut";
  public static final String OPT_NDKLIBSOUT_PATH = "androidNdkLibsOut";

  /**
   * The native symbol options come in pairs of an action flag and a path value: generateCSyms with
   * cSymGen, cacheCSyms with cSymCache, and uploadCSyms with cSymArchive.
   */
  public static final String OPT_GENERATE_CSYM_FILES = "generateCSyms";
  public static final String OPT_CSYM_GENERATION_PATH = "cSymGen";

  public static final String OPT_CACHE_CSYM_FILES = "cacheCSyms";
  public static final String OPT_CSYM_CACHE_PATH = "cSymCache";

  public static final String OPT_UPLOAD_CSYM_FILES = "uploadCSyms";
  public static final String OPT_CSYM_ARCHIVE_PATH = "cSymArchive";

  /**
   * Both are bare flags with no value.
   */
  public static final String OPT_EXTERNAL_CSYM_UPLOAD  = "externalCSymUpload";
  public static final String OPT_DISABLE_ENHANCED_SYMBOL_GENERATION = "disableEnhancedSymbolGeneration";

  public static final String OPT_CHECK_FOR_UPDATES = "checkForUpdates";

  /**
   * The two _ARG strings are only usage display names, while labsUsername and labsPassword are the
   * option names; DependencyResolver reads those same two strings as literal property keys, so
   * renaming them here alone would split the two uses.
   */
  public static final String OPT_LABS_USERNAME_ARG = "user";
  public static final String OPT_LABS_PASSWORD_ARG = "pass";
  public static final String OPT_LABS_USERNAME = "labsUsername";
  public static final String OPT_LABS_PASSWORD = "labsPassword";
  /**
   * Takes one path; its usage arg name is formed as googleServicesResDirPath.
   */
  public static final String OPT_GOOGLE_RES_PATH = "googleServicesResDir";

  public static final String OPT_REQUIRE_UPLOAD_SUCCESS = "requireUploadSuccess";

  /**
   * Kept private, so outside code cannot test for help through a constant, yet the option is still
   * registered and parsed.
   */
  private static final String OPT_HELP = "help";

  /**
   * Argument display names appear only in usage text; several repeat the same word, such as file
   * and path, which has no effect on parsing because the parser matches option names, never
   * argument names.
   */
  private static final String OPT_STORE_DEOBS_ARG = "file";

  private static final String OPT_UPLOAD_DIST_ARG = "file";
  private static final String OPT_BETA_DIST_EMAILS_PATH_ARG = "path";
  private static final String OPT_BETA_DIST_GROUPS_PATH_ARG = "path";
  private static final String OPT_BETA_DIST_RELEASE_NOTES_PATH_ARG = "path";
  private static final String OPT_BETA_DIST_EMAILS_ARG = "emails";
  private static final String OPT_BETA_DIST_GROUPS_ARG = "aliases";
  private static final String OPT_BETA_DIST_RELEASE_NOTES_ARG = "notes";
  private static final String OPT_BETA_DIST_NOTIFICATIONS_ARG = "notifications";
  private static final String OPT_BUILD_SECRET_ARG = "key";
  private static final String OPT_OBFUSCATOR_ARG = "obfuscatorId";
  private static final String OPT_OBFUSCATOR_VERSION_ARG = "obfuscatorVersion";
  private static final String OPT_PATH_ARG = "path";
  private static final String OPT_MANIFEST_PATH_ARG = "androidManifestPath";
  private static final String OPT_BASE_MANIFEST_PATH_ARG = "androidBaseManifestPath";
  private static final String OPT_OUTPUT_MANIFEST_DIRECTORIES_ARG = "outputManifestPaths";
  private static final String OPT_RES_PATH_ARG = "androidResPath";
  private static final String OPT_ASSETS_PATH_ARG = "androidAssetsPath";
  private static final String OPT_NDKOUT_PATH_ARG = "androidNdkOutPath";
  private static final String OPT_NDKLIBSOUT_PATH_ARG = "androidNdkLibsOutPath";

  /**
   * OptionBuilder methods are static but called in a chain through the returned instance, which is
   * what the suppressed static-access warning covers. The builder keeps its pending settings in
   * static fields until create() builds the Option and resets them, so each chain must end in
   * create before the next begins, and this method should not run alongside other OptionBuilder
   * use on another thread. It is protected in a final class, so only code in this package can call
   * it.
   */
  @SuppressWarnings("static-access")
  protected static Options createOptions() {
    // A new set is built on every call, so a caller that adds or changes options does not affect
    // other callers.
    final Options options = new Options();

    // Takes exactly one value, typed as -buildId followed by the ID.
    final Option buildId = OptionBuilder.withArgName(OPT_BUILD_ID_ARG).hasArg()
        .withDescription("Build-Id uniquely identifying this build.").create(OPT_BUILD_ID);
    // The two-argument constructor makes a flag with no value; a parser only records whether it
    // was present.
    final Option generateResources = new Option(OPT_GENERATE_RESOURCE_FILE,
        "Generate Crashlytics-required resources for the project.");
    final Option deleteStrings = new Option(OPT_CLEANUP_RESOURCE_FILE,
        "Remove Crashlytics-generated resource files");
    final Option saveDeobs = OptionBuilder.withArgName(OPT_STORE_DEOBS_ARG).hasArg().withDescription(
        "Store the specified deobfuscation file in preparation for upload.")
        .create(OPT_STORE_DEOBS);
    final Option obfuscating = new Option(OPT_OBFUSCATING, "This build included obfuscation.");
    // The description embeds the constant, so help reads for use with storeDeobs and follows any
    // rename of that constant.
    final Option obfuscatorId = OptionBuilder.withArgName(OPT_OBFUSCATOR_ARG).hasArg()
        .withDescription("Optionally specify an obfuscator vendor identifier for use with "
            + OPT_STORE_DEOBS + ".").create(OPT_OBFUSCATOR);
    final Option obfuscatorVer = OptionBuilder.withArgName(OPT_OBFUSCATOR_VERSION_ARG).hasArg()
        .withDescription("Optionally specify the obfuscator vendor software version for use with "
        + OPT_OBFUSCATOR + ".").create(OPT_OBFUSCATOR_VERSION);
    final Option uploadDeobs = new Option(OPT_UPLOAD_DEOBS,
        "Attempt to upload deobfuscation file(s) to Crashlytics servers.");

    // The eight beta distribution options get no description, so help lists only their names and
    // argument names.
    final Option uploadDist = OptionBuilder.withArgName(OPT_UPLOAD_DIST_ARG).hasArg()
        .create(OPT_UPLOAD_DIST);
    final Option distEmailsPath = OptionBuilder.withArgName(OPT_BETA_DIST_EMAILS_PATH_ARG)
        .hasArg().create(OPT_BETA_DIST_EMAILS_PATH);
    final Option distGroupsPath = OptionBuilder.withArgName(OPT_BETA_DIST_GROUPS_PATH_ARG)
        .hasArg().create(OPT_BETA_DIST_GROUPS_PATH);
    final Option distReleaseNotesPath = OptionBuilder.withArgName(OPT_BETA_DIST_RELEASE_NOTES_PATH_ARG)
        .hasArg().create(OPT_BETA_DIST_RELEASE_NOTES_PATH);
    // Takes a value rather than being a bare flag, so the notifications setting arrives as text
    // for the caller to interpret.
    final Option distNotifications = OptionBuilder.withArgName(OPT_BETA_DIST_NOTIFICATIONS_ARG)
        .hasArg().create(OPT_BETA_DIST_NOTIFICATIONS);
    final Option distEmails = OptionBuilder.withArgName(OPT_BETA_DIST_EMAILS_ARG).hasArg()
        .create(OPT_BETA_DIST_EMAILS);
    final Option distGroups = OptionBuilder.withArgName(OPT_BETA_DIST_GROUPS_ARG).hasArg()
        .create(OPT_BETA_DIST_GROUPS);
    final Option distReleaseNotes = OptionBuilder.withArgName(OPT_BETA_DIST_RELEASE_NOTES_ARG)
        .hasArg().create(OPT_BETA_DIST_RELEASE_NOTES);

    final Option projectPath = OptionBuilder.withArgName(OPT_PATH_ARG).hasArg()
            .withDescription("Path to Android project root").create(OPT_PATH);
    final Option manifestPath = OptionBuilder.withArgName(OPT_MANIFEST_PATH_ARG)
        .hasArg().withDescription("Path to AndroidManifest.xml)")
        .create(OPT_MANIFEST_PATH);
    final Option baseManifestPath = OptionBuilder.withArgName(OPT_BASE_MANIFEST_PATH_ARG)
            .hasArg().withDescription("Path to base (non-buildtype-flavor-specific) AndroidManifest.xml)")
            .create(OPT_BASE_MANIFEST_PATH);
    // hasArgs allows an unlimited number of values, so -androidOutputManifestDirectories dirA dirB
    // collects both until the next option token, and callers read them as an array.
    final Option outputManifestDirectories = OptionBuilder.withArgName(OPT_OUTPUT_MANIFEST_DIRECTORIES_ARG)
        .hasArgs().withDescription("List of paths to all output manifest files")
        .create(OPT_OUTPUT_MANIFEST_DIRECTORIES);
    final Option resPath = OptionBuilder.withArgName(OPT_RES_PATH_ARG)
        .hasArg().withDescription("Path to Android resources (res/ folder)")
        .create(OPT_RES_PATH);

    // The argument name resFilearg is formed by appending arg to the option name; it only shows in
    // usage text.
    final Option resFile = OptionBuilder.withArgName(OPT_RES_FILE + "arg").hasArg()
        .withDescription("Override path to current resource file "
        +"(Instead of using a file relative of the res/ path)")
        .create(OPT_RES_FILE);

    // Also builds its argument name by suffix, giving targetResValueDirarg.
    final Option targetResValueDir =
        OptionBuilder.withArgName(OPT_TARGET_RES_VALUES_DIR + "arg").hasArg()
          .withDescription("Path to the target resource values folder")
          .create(OPT_TARGET_RES_VALUES_DIR);

    final Option assetsPath = OptionBuilder.withArgName(OPT_ASSETS_PATH_ARG)
        .hasArg().withDescription("Path to Android assets (assets/ folder)")
        .create(OPT_ASSETS_PATH);

    // Each of these takes one value: the project API secret, then the labs username and password.
    final Option buildSecret =
        OptionBuilder.withArgName(OPT_BUILD_SECRET_ARG).hasArg()
            .withDescription("API Secret for the project").create(OPT_BUILD_SECRET);

    final Option labsUsername =
        OptionBuilder.withArgName(OPT_LABS_USERNAME_ARG).hasArg()
            .withDescription("Labs channel username").create(OPT_LABS_USERNAME);

    final Option labsPassword =
        OptionBuilder.withArgName(OPT_LABS_PASSWORD_ARG).hasArg()
            .withDescription("Labs channel password").create(OPT_LABS_PASSWORD);

    final Option androidLibrary =
        new Option(OPT_ANDROID_LIBRARY, "Call came from an Android Library build");
    final Option verbose = new Option(OPT_VERBOSE, "Verbose command line output");
    final Option quiet = new Option(OPT_QUIET, "Silent command line output");
    final Option help = new Option(OPT_HELP, "Display command help.");
    final Option check = new Option(OPT_RESOURCE_CHECK, "Check if a resource file already exists.");
    // Its argument name becomes toolarg through the appended suffix.
    final Option toolName = OptionBuilder.withArgName(OPT_TOOL_ID +"arg").hasArg()
        .withDescription("Name of the build tool").create(OPT_TOOL_ID);
    final Option toolVersion = OptionBuilder.withArgName(OPT_TOOL_VERSION + "arg").hasArg()
        .withDescription("Version of the build tool").create(OPT_TOOL_VERSION);
    // The properties option has no named constant, so callers must look it up by the literal
    // string properties.
    final Option propertiesPath = OptionBuilder.withArgName("propertiesarg").hasArg().withDescription("Properties file that overrides the input properties").create("properties");
    final Option buildEvent =
        new Option(OPT_BUILD_EVENT, "Notify Crashlytics that a build event has occurred");
    final Option requireUploadSuccess = new Option(OPT_REQUIRE_UPLOAD_SUCCESS, "Throw an exception if the deobfuscation upload was not successful");
    final Option injectableManifest = new Option(OPT_INJECTABLE_MANIFEST, "If the manifest is in a build folder and can be modified during the build.");
    final Option apiKey = OptionBuilder.withArgName(OPT_API_KEY + "arg").hasArg()
        .withDescription("If the Manifest is injectable, this api key will be added to it.").create(OPT_API_KEY);
    final Option renamedPackage = OptionBuilder.withArgName(OPT_RENAMED_PACKAGE + "arg").hasArg()
        .withDescription("Package name to override the original project package found in the Manifest").create(OPT_RENAMED_PACKAGE);
    final Option preserveBuildId = new Option(OPT_PRESERVE_BUILD_ID, "If the build ID should be preserved.");
    // hasArg comes before withArgName here; the order inside a chain does not matter because every
    // setting accumulates until create.
    final Option enableNdk = OptionBuilder.hasArg().withArgName(OPT_ENABLE_NDK + "arg").withDescription("Enable NDK Support").create(OPT_ENABLE_NDK);

    final Option checkForUpdates = new Option(OPT_CHECK_FOR_UPDATES, "Check for new versions of the specified dependencies");

    // The help text names the $NDK_OUT and $NDK_LIBS_OUT locations, but the parser just stores
    // whatever path string is given.
    final Option ndkOutPath = OptionBuilder.hasArg().withArgName(OPT_NDKOUT_PATH_ARG).withDescription("Path to $NDK_OUT").create(OPT_NDKOUT_PATH);
    final Option ndkLibsOutPath = OptionBuilder.hasArg().withArgName(OPT_NDKLIBSOUT_PATH_ARG).withDescription("Path to $NDK_LIBS_OUT").create(OPT_NDKLIBSOUT_PATH);

    final Option generateCSyms = new Option(OPT_GENERATE_CSYM_FILES, "Generate and store cSYM files from object files built with Android ndk-build.");
    // The argument name is formed by appending Path, giving cSymGenPath; the cache and archive
    // options below follow the same pattern.
    final Option cSymGen = OptionBuilder.hasArg().withArgName(OPT_CSYM_GENERATION_PATH + "Path").withDescription("Path to store generated cSYM symbol files.").create(OPT_CSYM_GENERATION_PATH);

    final Option cacheCSyms = new Option(OPT_CACHE_CSYM_FILES, "Cache cSYM files from object files built with Android ndk-build.");
    final Option cSymCache = OptionBuilder.hasArg().withArgName(OPT_CSYM_CACHE_PATH + "Path").withDescription("Path to store generated cSYM symbol files.").create(OPT_CSYM_CACHE_PATH);

    final Option uploadCSyms = new Option(OPT_UPLOAD_CSYM_FILES, "Upload cSYM file(s) to Crashlytics servers.");
    final Option cSymArchive = OptionBuilder.hasArg().withArgName(OPT_CSYM_ARCHIVE_PATH + "Path").withDescription("Path to archive uploaded cSYM symbol files.").create(OPT_CSYM_ARCHIVE_PATH);
    final Option externalCSym = new Option(OPT_EXTERNAL_CSYM_UPLOAD, "Upload cSYM file(s) for unique project structures");
    final Option disableEnhancedSymbolGen = new Option(OPT_DISABLE_ENHANCED_SYMBOL_GENERATION, "Disable enhanced native binary symbol file generation.");

    final Option resolveDependencies = new Option(OPT_RESOLVE_DEPENDENCIES, "Resolve dependencies from a file.");
    // The three-argument constructor with true makes an option that takes one value, so a comma
    // list such as a:b:1,c:d:2 arrives as a single string for the reader to split.
    final Option dependencies = new Option(OPT_DEPENDENCIES, true, "A comma delimited list of dependencies to resolve in groupId:artifactId:revision format");

    final Option onboard = new Option(OPT_ONBOARD, "Onboard a new app.");
    // Email and password each take one value, shown in usage as fabricEmailArg and
    // fabricPasswordArg.
    final Option fabricEmail = OptionBuilder.hasArg().withArgName(OPT_FABRIC_EMAIL + "Arg")
        .withDescription("Fabric email address.").create(OPT_FABRIC_EMAIL);
    final Option fabricPassword = OptionBuilder.hasArg().withArgName(OPT_FABRIC_PASSWORD + "Arg")
        .withDescription("Fabric password.").create(OPT_FABRIC_PASSWORD);
    final Option googleServicesResDir = OptionBuilder.hasArg().withArgName(OPT_GOOGLE_RES_PATH + "Path")
        .withDescription("Path to folder where Google Services resources are generated.").create(OPT_GOOGLE_RES_PATH);

    // Every Option built above is registered here; one built but not added would not be recognized
    // by a parser using this set. The set keys options by name, so registration order does not
    // govern lookup, and adding a second option with an existing name would replace the first.
    options.addOption(targetResValueDir);
    options.addOption(buildId);
    options.addOption(generateResources);
    options.addOption(androidLibrary);
    options.addOption(deleteStrings);
    options.addOption(saveDeobs);
    options.addOption(obfuscating);
    options.addOption(obfuscatorId);
    options.addOption(obfuscatorVer);
    options.addOption(uploadDeobs);

    options.addOption(distEmailsPath);
    options.addOption(distGroupsPath);
    options.addOption(distReleaseNotesPath);
    options.addOption(distEmails);
    options.addOption(distGroups);
    options.addOption(distReleaseNotes);
    options.addOption(distNotifications);
    options.addOption(uploadDist);

    options.addOption(projectPath);
    options.addOption(manifestPath);
    options.addOption(baseManifestPath);
    options.addOption(outputManifestDirectories);

    options.addOption(quiet);
    options.addOption(resFile);
    options.addOption(resPath);
    options.addOption(assetsPath);
    options.addOption(buildSecret);
    options.addOption(verbose);
    options.addOption(help);
    options.addOption(check);
    options.addOption(requireUploadSuccess);
    options.addOption(toolName);
    options.addOption(toolVersion);
    options.addOption(buildEvent);
    options.addOption(propertiesPath);
    options.addOption(injectableManifest);
    options.addOption(apiKey);
    options.addOption(renamedPackage);
    options.addOption(preserveBuildId);
    options.addOption(enableNdk);
    options.addOption(checkForUpdates);
    options.addOption(ndkOutPath);
    options.addOption(ndkLibsOutPath);
    options.addOption(generateCSyms);
    options.addOption(cSymGen);
    options.addOption(cacheCSyms);
    options.addOption(cSymCache);
    options.addOption(uploadCSyms);
    options.addOption(cSymArchive);
    options.addOption(externalCSym);
    options.addOption(resolveDependencies);
    options.addOption(dependencies);
    options.addOption(labsUsername);
    options.addOption(labsPassword);
    options.addOption(onboard);
    options.addOption(fabricEmail);
    options.addOption(fabricPassword);
    options.addOption(googleServicesResDir);
    options.addOption(disableEnhancedSymbolGen);

    // Returns the fully populated set; callers pass it to a Commons CLI parser and query results
    // with the public constants.
    return options;
  }

  /**
   * Every member is static, so no instance is ever needed.
   */
  private CrashlyticsOptions() {
    // Prevent instantiation.
  }
}
