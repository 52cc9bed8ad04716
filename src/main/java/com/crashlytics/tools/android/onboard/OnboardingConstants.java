/*
 * Holds the static catalog the onboarding code reads: file names, repository descriptors, build
 * plugin descriptors, Kit definitions with their coordinates, keys and initialization, and XML
 * templates for manifest and string-resource edits. Static fields are set up in textual order, so
 * each Kit can reuse the Repository, KitClass and KeyName constants declared above it. The static
 * block links CRASHLYTICS_KIT and CRASHLYTICS_NDK_KIT into shared KitGroups only after both exist.
 * The XML helpers turn tag names into QNames and chain NodeTemplates from the root element down to
 * the target node. getApiKeyMethod turns a KeyName into Java source text, which some kits splice
 * into their initialization arguments.
 */
package com.crashlytics.tools.android.onboard;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.com.google.common.collect.ImmutableMap;
import com.crashlytics.tools.android.onboard.dsl.NestedMethodInvocation;
import com.crashlytics.tools.android.onboard.dsl.xml.NodeTemplate;
import com.crashlytics.tools.android.onboard.dsl.xml.XmlPath;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Has only static members; the static fields and the static block run once, in source order, when
 * the class is first initialized.
 */
public class OnboardingConstants {

    /**
     * Ends in a slash so a file name can be appended to it directly.
     */
    public static final String PROGUARD_PATH = "proguard/";
    public static final String MANIFEST_TITLE = "AndroidManifest.xml";
    public static final String JAVA_MAIN_ACTIVITY_NAME = "Start Activity";
    public static final String BUILD_GRADLE_TITLE = "build.gradle";
    /**
     * Literal text that includes the escaped quotes, the closing bracket and the trailing newline,
     * so any text compared with it must match all of these exactly.
     */
    public static final String LAYOUT_INJECTION_POINT = "tools:context=\".SampleActivity\">\n";

    public static final String FABRIC_PUBLIC_REPOSITORY_URL = "https://maven.fabric.io/public";
    public static final String JCENTER_REPOSITORY_URL = "https://jcenter.bintray.com";
    public static final String OLD_FABRIC_REPOSITORY_URL = "https://maven.fabric.io/repo";
    public static final String LEGACY_CRASHLYTICS_REPOSITORY_URL = "http://download.crashlytics.com/maven";
    public static final String FABRIC_AUTH_INTERNAL_USERNAME = "sdk-internal-user";
    public static final String FABRIC_AUTH_INTERNAL_PASSWORD = "YOUR_FABRIC_AUTH_PASSWORD";
    /**
     * Each URL constant above is wrapped once here, and these Repository objects are shared by the
     * plugin descriptors and by most third-party kits below.
     */
    public static final Repository FABRIC_REPOSITORY = Repository.createPublicRepository(FABRIC_PUBLIC_REPOSITORY_URL);
    public static final Repository JCENTER_REPOSITORY = Repository.createPublicRepository(JCENTER_REPOSITORY_URL);
    public static final Repository OLD_FABRIC_REPOSITORY = Repository.createPublicRepository(OLD_FABRIC_REPOSITORY_URL);
    public static final Repository LEGACY_CRASHLYTICS_REPOSITORY = Repository.createPublicRepository(LEGACY_CRASHLYTICS_REPOSITORY_URL);
    /**
     * Unlike the public repositories, this one is built from the property names defined on
     * Repository rather than from literal URL and credential values.
     */
    public static final Repository PROPERTIES_REPOSITORY = Repository.createAuthenticatedRepository(Repository.MAVEN_URL_PROPERTY, Repository.MAVEN_USERNAME_PROPERTY, Repository.MAVEN_PASSWORD_PROPERTY);

    public static final String FABRIC_PACKAGE = "io.fabric.sdk.android";

    public static final String TWITTER_PACKAGE = "com.twitter.sdk.android";

    //Common Kits
    public static final String CRASHLYTICS_PACKAGE = "com.crashlytics.android";
    /**
     * This is a subpackage of CRASHLYTICS_PACKAGE, so a prefix test on package names would treat
     * it as part of that package.
     */
    public static final String ANSWERS_PACKAGE = "com.crashlytics.android.answers";
    public static final String CRASHLYTICS_NDK_PACKAGE = "com.crashlytics.android.ndk";
    public static final String MOPUB_PACKAGE = "com.mopub.common";
    public static final String DIGITS_PACKAGE = "com.digits.sdk.android";
    public static final String OPTIMIZELY_PACKAGE = "com.optimizely.kit";

    public static final String CRASHLYTICS_FULLY_QUALIFIED = "com.crashlytics.android.Crashlytics";
    public static final String FABRIC_FULLY_QUALIFIED = "io.fabric.sdk.android.Fabric";

    //Enter all initialization class information here
    private static final KitClass ANSWERS_CLASS = new KitClass(ANSWERS_PACKAGE, "Answers");
    /**
     * Each KitClass pairs a package with a simple class name; the FabricKitInitialization objects
     * in the Kit definitions below are built from these.
     */
    private static final KitClass CRASHLYTICS_CLASS = new KitClass(CRASHLYTICS_PACKAGE, "Crashlytics");
    private static final KitClass CRASHLYTICS_NDK_CLASS = new KitClass(CRASHLYTICS_NDK_PACKAGE, "CrashlyticsNdk");
    private static final KitClass TWITTER_CLASS = new KitClass(TWITTER_PACKAGE, "Twitter");
    private static final KitClass DIGITS_CLASS = new KitClass(DIGITS_PACKAGE, "Digits");
    /**
     * Holds Java source text for an expression, not a class name.
     */
    public static final String DIGITS_BUILDER = "new Digits.Builder().build()";
    private static final KitClass MOPUB_CLASS = new KitClass(MOPUB_PACKAGE, "MoPub");

    //Enter all properties here
    private static final String ANSWERS_SDK_GROUP_ID = "com.crashlytics.sdk.android";
    /**
     * The answers, crashlytics and crashlytics-ndk artifacts share this group id and are told
     * apart only by their artifact ids.
     */
    private static final String CRASHLYTICS_SDK_GROUP_ID = "com.crashlytics.sdk.android";
    private static final String CRASHLYTICS_NDK_GROUP_ID = "com.crashlytics.sdk.android";
    private static final String TWITTER_SDK_GROUP_ID = "com.twitter.sdk.android";
    private static final String DIGITS_SDK_GROUP_ID = "com.digits.sdk.android";
    private static final String MOPUB_SDK_GROUP_ID = "com.mopub.sdk.android";
    private static final String OPTIMIZELY_SDK_GROUP_ID = "com.optimizely";
    private static final String STRIPE_GROUP_ID = "com.stripe";
    private static final String FABRIC_BASE_GROUP_ID = "io.fabric.sdk.android";
    private static final String CRASHLYTICS_LEGACY_GROUP_ID = "com.crashlytics.android";

    private static final String ANSWERS_ARTIFACT_ID = "answers";
    private static final String CRASHLYTICS_ARTIFACT_ID = "crashlytics";
    private static final String CRASHLYTICS_NDK_ARTIFACT_ID = "crashlytics-ndk";
    private static final String TWITTER_ARTIFACT_ID = "twitter";
    private static final String DIGITS_ARTIFACT_ID = "digits";
    private static final String MOPUB_ARTIFACT_ID = "mopub";
    private static final String OPTIMIZELY_ARTIFACT_ID = "optimizely";
    private static final String STRIPE_ARTIFACT_ID = "stripe-android";
    private static final String FABRIC_BASE_ARTIFACT_ID = "fabric";

    /**
     * Feature ids are kept separate from the package constants because they do not always match:
     * for answers and crashlytics they differ, while for twitter, digits and mopub they are the
     * same strings as the package constants.
     */
    private static final String ANSWERS_BACKEND_FEATURE_ID = "com.twitter.sdk.android.answers";
    private static final String CRASHLYTICS_BACKEND_FEATURE_ID = "com.twitter.sdk.android.crashlytics";
    private static final String CRASHLYTICS_NDK_BACKEND_FEATURE_ID = "com.twitter.sdk.android.crashlytics-ndk";
    private static final String TWITTER_BACKEND_FEATURE_ID = "com.twitter.sdk.android";
    private static final String DIGITS_BACKEND_FEATURE_ID = "com.digits.sdk.android";
    private static final String MOPUB_BACKEND_FEATURE_ID = "com.mopub.common";

    public static final String TWITTER_KEY_SCOPE = "primary";
    public static final String TWITTER_SECRET_TYPE = "secret";
    public static final String TWITTER_KEY_TYPE = "consumer_key";

    /**
     * Fixed-size list from Arrays.asList; DIGITS_KIT, FABRIC_BASE_KIT and TWITTER_KIT all receive
     * this same list object.
     */
    public static final List<KeyName> TWITTER_KEYS = Arrays.asList(
            new KeyName(TWITTER_KEY_SCOPE, TWITTER_KEY_TYPE, "Twitter Key", "com.twitter.api_key"),
            new KeyName(TWITTER_KEY_SCOPE, TWITTER_SECRET_TYPE, "Twitter Secret", "com.twitter.api_secret")
    );

    public static final String CRASHLYTICS_KIT_COMMAND_LINE_VERSION = "2.5.5";
    public static final String CRASHLYTICS_NDK_KIT_COMMAND_LINE_VERSION = "1.1.2";

    /**
     * Built with the legacy factory and a dynamic version string, and it draws on
     * LEGACY_CRASHLYTICS_REPOSITORY only through CRASHLYTICS_PLUGIN; isCrashlyticsKit matches it
     * as well as CRASHLYTICS_KIT.
     */
    public static final Kit LEGACY_CRASHLYTICS_KIT =
            Kit.createLegacyKit(CRASHLYTICS_BACKEND_FEATURE_ID, CRASHLYTICS_LEGACY_GROUP_ID, CRASHLYTICS_ARTIFACT_ID, "1.+", new FabricKitInitialization(CRASHLYTICS_CLASS, Optional.<String>absent()), "Crashlytics", Optional.<KitGroup>absent());
    /**
     * Standard kits pass their settings by position: after the display name come the
     * initialization, an absent Optional, a short name, an image path and a second full-size image
     * path. DIGITS_KIT fills both image slots, while CRASHLYTICS_KIT and ANSWERS_KIT leave the
     * second one absent.
     */
    public static final Kit DIGITS_KIT =
            Kit.createStandardKit(DIGITS_BACKEND_FEATURE_ID, DIGITS_SDK_GROUP_ID, DIGITS_ARTIFACT_ID, "Digits", Optional.of(new FabricKitInitialization(DIGITS_CLASS, Optional.<String>absent())),
                    Optional.<String>absent(), Optional.of("digits"), Optional.of("resources/images/kit.digits.png"), Optional.of("resources/images/kit.full.digits.png"), "", Kit.Packaging.AAR, Kit.HasProguardConfig.NO,
                    Kit.HasAutomaticAccountProvisioning.YES, Kit.NeedsFabricBase.NO, TWITTER_KEYS, Optional.<String>absent(), BuildProperty.none(), Optional.<DocumentationDescriptor>absent(),
                    Optional.<KitGroup>absent());

    /**
     * Created with no KitGroup; the static block below registers one on it afterwards.
     */
    public static final Kit CRASHLYTICS_KIT =
            Kit.createStandardKit(CRASHLYTICS_BACKEND_FEATURE_ID, CRASHLYTICS_SDK_GROUP_ID, CRASHLYTICS_ARTIFACT_ID, "Crashlytics", Optional.of(new FabricKitInitialization(CRASHLYTICS_CLASS, Optional.<String>absent())),
                    Optional.<String>absent(), Optional.of("crashlytics"), Optional.of("resources/images/kit.crashlytics.png"), Optional.<String>absent(), "", Kit.Packaging.AAR, Kit.HasProguardConfig.NO,
                    Kit.HasAutomaticAccountProvisioning.NO, Kit.NeedsFabricBase.NO, Collections.<KeyName>emptyList(), Optional.<String>absent(), BuildProperty.none(), Optional.<DocumentationDescriptor>absent(),
                    Optional.<KitGroup>absent());

    /**
     * Each BuildProperty takes a name, a default value, help text in HTML, a type and a flag; both
     * PATH properties here pass true for the flag, while the TOGGLE below passes false and has
     * empty help text.
     */
    public static final BuildProperty CRASHLYTICS_NDK_KIT_NDK_OUT_PROP = new BuildProperty("androidNdkOut", "src/main/obj", "Set the <b>androidNdkOut</b> property to the path of your debug binaries.", BuildProperty.Type.PATH, true);
    public static final BuildProperty CRASHLYTICS_NDK_KIT_NDK_LIBS_OUT_PROP = new BuildProperty("androidNdkLibsOut", "src/main/libs", "Set the <b>androidNdkLibsOut</b> property to the path of your release binaries.", BuildProperty.Type.PATH, true);
    public static final BuildProperty CRASHLYTICS_NDK_KIT_ENABLE_NDK = new BuildProperty("enableNdk", "true", "", BuildProperty.Type.TOGGLE, false);
    public static final Kit ANSWERS_KIT =
            Kit.createStandardKit(ANSWERS_BACKEND_FEATURE_ID, ANSWERS_SDK_GROUP_ID, ANSWERS_ARTIFACT_ID, "Answers", Optional.of(new FabricKitInitialization(ANSWERS_CLASS, Optional.<String>absent())),
                    Optional.<String>absent(), Optional.of("answers"), Optional.of("resources/images/kit.answers.png"), Optional.<String>absent(), "", Kit.Packaging.AAR, Kit.HasProguardConfig.NO,
                    Kit.HasAutomaticAccountProvisioning.NO, Kit.NeedsFabricBase.NO, Collections.<KeyName>emptyList(), Optional.<String>absent(), BuildProperty.none(), Optional.<DocumentationDescriptor>absent(),
                    Optional.<KitGroup>absent());

    /**
     * The only standard kit here with no short name or image paths, a non-empty BuildProperty set
     * and a DocumentationDescriptor; its properties are listed with the toggle first, then the two
     * paths.
     */
    public static final Kit CRASHLYTICS_NDK_KIT =
            Kit.createStandardKit(CRASHLYTICS_NDK_BACKEND_FEATURE_ID, CRASHLYTICS_NDK_GROUP_ID, CRASHLYTICS_NDK_ARTIFACT_ID, "Crashlytics NDK", Optional.of(new FabricKitInitialization(CRASHLYTICS_NDK_CLASS, Optional.<String>absent())),
                    Optional.<String>absent(), Optional.<String>absent(), Optional.<String>absent(), Optional.<String>absent(), "", Kit.Packaging.AAR,
                    Kit.HasProguardConfig.NO, Kit.HasAutomaticAccountProvisioning.NO, Kit.NeedsFabricBase.NO, Collections.<KeyName>emptyList(), Optional.<String>absent(),
                    BuildProperty.of(CRASHLYTICS_NDK_KIT_ENABLE_NDK, CRASHLYTICS_NDK_KIT_NDK_OUT_PROP, CRASHLYTICS_NDK_KIT_NDK_LIBS_OUT_PROP),
                    Optional.of(new DocumentationDescriptor(
                        "Uploading Symbol Files",
                        "To upload your symbol files, don't forget to run <b>./gradlew crashlyticsUploadSymbolsRelease</b>\n\n" +
                                "You'll need to do this <b>every time</b> you publish a build for release!",
                        "Developer docs",
                        "http://docs.fabric.io/android/crashlytics/ndk.html"
                    )),
                    Optional.<KitGroup>absent()
            );

    /**
     * Uses the raw constructor rather than a factory, so it spells out an empty first string, an
     * explicit version Optional and FABRIC_REPOSITORY, and it passes no initialization at all.
     */
    public static final Kit FABRIC_BASE_KIT =
            new Kit("", "io.fabric.sdk.android.fabric", FABRIC_BASE_GROUP_ID, FABRIC_BASE_ARTIFACT_ID, Optional.<String>of("1.3.10"), FABRIC_REPOSITORY, "Fabric Base", Optional.<KitInitialization>absent(), Optional.<String>absent(), Optional.<String>absent(), Optional.<String>absent(), Optional.<String>absent(), "", Kit.Packaging.AAR, Kit.HasProguardConfig.NO, Kit.HasAutomaticAccountProvisioning.YES, Kit.NeedsFabricBase.NO, TWITTER_KEYS, Optional.<String>absent(), BuildProperty.none(), Optional.<DocumentationDescriptor>absent(), Optional.<KitGroup>absent());

    /**
     * The only FabricKitInitialization in this class with a present second argument, "authConfig";
     * all the others pass absent.
     */
    public static final Kit TWITTER_KIT =
            Kit.createStandardKit(TWITTER_BACKEND_FEATURE_ID, TWITTER_SDK_GROUP_ID, TWITTER_ARTIFACT_ID, "Twitter", Optional.of(new FabricKitInitialization(TWITTER_CLASS, Optional.<String>of("authConfig"))),
                    Optional.<String>absent(), Optional.of("twitter"), Optional.of("resources/images/kit.twitter.png"), Optional.of("resources/images/kit.full.twitter.png"), "", Kit.Packaging.AAR,
                    Kit.HasProguardConfig.NO, Kit.HasAutomaticAccountProvisioning.YES, Kit.NeedsFabricBase.NO, TWITTER_KEYS, Optional.<String>absent(), BuildProperty.none(), Optional.<DocumentationDescriptor>absent(),
                    Optional.<KitGroup>absent());

    /**
     * Differs from the other standard kits by passing no initialization and NeedsFabricBase.YES,
     * where the others pass NO.
     */
    public static final Kit MOPUB_KIT =
            Kit.createStandardKit(MOPUB_BACKEND_FEATURE_ID, MOPUB_SDK_GROUP_ID, MOPUB_ARTIFACT_ID, "MoPub", Optional.<FabricKitInitialization>absent(), Optional.<String>absent(), Optional.of("mopub"),
                    Optional.of("resources/images/kit.mopub.png"), Optional.<String>absent(), "", Kit.Packaging.AAR, Kit.HasProguardConfig.NO,
                    Kit.HasAutomaticAccountProvisioning.NO, Kit.NeedsFabricBase.YES, Collections.<KeyName>emptyList(), Optional.<String>absent(),
                    BuildProperty.none(), Optional.<DocumentationDescriptor>absent(), Optional.<KitGroup>absent());

    /**
     * Third-party kits take the group, artifact, repository and display name first, then the
     * initialization, short name, two image paths, packaging, the three flags and the key list;
     * every one in this class passes NeedsFabricBase.YES.
     */
    public static final Kit STRIPE_KIT =
            Kit.createThirdPartyKit(STRIPE_GROUP_ID, STRIPE_ARTIFACT_ID, FABRIC_REPOSITORY, "Stripe", Optional.<KitInitialization>absent(), Optional.of("stripe"),
                    Optional.of("resources/images/kit.stripe.png"), Optional.of("resources/images/kit.full.stripe.png"), Kit.Packaging.AAR,
                    Kit.HasProguardConfig.NO, Kit.HasAutomaticAccountProvisioning.YES, Kit.NeedsFabricBase.YES, Arrays.asList(new KeyName("primary", "publishable", "Live Publishable Key", "com.stripe.publishable_key")));

    /**
     * Declared before OPTIMIZELY_KIT because static fields initialize in textual order; if it came
     * later, getApiKeyMethod would receive null and class initialization would fail.
     */
    public static KeyName OPTIMIZELY_KEY = new KeyName("primary", "socket_token", "API Token", "com.optimizely.api_key");

    /**
     * The initialization argument is two comma-separated source expressions, e.g.
     * "getString(R.string.a_b), getApplication()" when the key identifier is "a.b".
     */
    public static final Kit OPTIMIZELY_KIT =
            Kit.createThirdPartyKit(OPTIMIZELY_SDK_GROUP_ID, OPTIMIZELY_ARTIFACT_ID, FABRIC_REPOSITORY, "Optimizely", Optional.of(new KitInitialization(new KitClass(OPTIMIZELY_SDK_GROUP_ID, "Optimizely"), "startOptimizelyWithAPIToken", Optional.of(getApiKeyMethod(OPTIMIZELY_KEY) + ", getApplication()"))), Optional.of("optimizely"),
                    Optional.of("resources/images/kit.optimizely.png"), Optional.of("resources/images/kit.full.optimizely.png"), Kit.Packaging.AAR, Kit.HasProguardConfig.NO, Kit.HasAutomaticAccountProvisioning.YES, Kit.NeedsFabricBase.YES,
                    Arrays.asList(OPTIMIZELY_KEY));

    /**
     * The only kit here with JAR packaging and HasProguardConfig.YES, and the only third-party kit
     * with automatic account provisioning set to NO.
     */
    public static final Kit AMAZON_COGNITO_SYNC_KIT =
            Kit.createThirdPartyKit("com.amazonaws", "aws-android-sdk-cognito", FABRIC_REPOSITORY, "Amazon Cognito Sync", Optional.<KitInitialization>absent(), Optional.of("aws"),
                    Optional.of("resources/images/kit.aws.png"), Optional.of("resources/images/kit.full.aws.png"), Kit.Packaging.JAR, Kit.HasProguardConfig.YES, Kit.HasAutomaticAccountProvisioning.NO, Kit.NeedsFabricBase.YES,
                    Arrays.asList(new KeyName("primary", "identity_pool_id", "Identity Pool ID", "com.amazonaws.identity_pool_id")));

    /**
     * Must stay above APPSEE_KIT, which passes it both to getApiKeyMethod for the start argument
     * and into its key list.
     */
    private static final KeyName APPSEE_KEY = new KeyName("prod", "apikey", "Production API Key", "com.appsee.apikey");
    public static final Kit APPSEE_KIT =
            Kit.createThirdPartyKit(
                    "com.appsee", "appsee-android", FABRIC_REPOSITORY, "Appsee",
                    Optional.of(new KitInitialization(new KitClass("com.appsee", "Appsee"), "start", Optional.of(getApiKeyMethod(APPSEE_KEY)))), Optional.of("appsee"),
                    Optional.of("resources/images/kit.appsee.png"), Optional.of("resources/images/kit.full.appsee.png"), Kit.Packaging.AAR,
                    Kit.HasProguardConfig.NO, Kit.HasAutomaticAccountProvisioning.YES, Kit.NeedsFabricBase.YES, Arrays.asList(APPSEE_KEY));

    public static final Kit MAPBOX_KIT =
            Kit.createThirdPartyKit("com.mapbox.mapboxsdk", "mapbox-android-sdk", FABRIC_REPOSITORY, "Mapbox", Optional.<KitInitialization>absent(), Optional.of("mapbox"),
                    Optional.of("resources/images/kit.mapbox.png"), Optional.of("resources/images/kit.full.mapbox.png"), Kit.Packaging.AAR, Kit.HasProguardConfig.NO,
                    Kit.HasAutomaticAccountProvisioning.YES, Kit.NeedsFabricBase.YES, Arrays.asList(new KeyName("primary", "accessToken", "API Key", "com.mapbox.mapboxsdk.accessToken")));

    public static final Kit PUBNUB_KIT =
            Kit.createThirdPartyKit("com.pubnub", "pubnub-android", FABRIC_REPOSITORY, "Pubnub", Optional.<KitInitialization>absent(), Optional.of("pubnub"),
                    Optional.of("resources/images/kit.pubnub.png"), Optional.of("resources/images/kit.full.pubnub.png"), Kit.Packaging.AAR, Kit.HasProguardConfig.NO,
                    Kit.HasAutomaticAccountProvisioning.YES, Kit.NeedsFabricBase.YES, Arrays.asList(
                    new KeyName("primary", "publish-key", "Publish Key", "com.pubnub.publishKey"),
                    new KeyName("primary", "subscribe-key", "Subscribe Key", "com.pubnub.subscribeKey"),
                    new KeyName("primary", "secret-key", "Secret Key", "com.pubnub.secretKey")));

    public static final Kit GAMEANALYTICS_KIT =
            Kit.createThirdPartyKit("com.gameanalytics.sdk", "gameanalytics-android", FABRIC_REPOSITORY, "GameAnalytics", Optional.<KitInitialization>absent(), Optional.of("gameanalytics"),
                    Optional.of("resources/images/kit.gameanalytics.png"), Optional.of("resources/images/kit.full.gameanalytics.png"), Kit.Packaging.AAR, Kit.HasProguardConfig.NO,
                    Kit.HasAutomaticAccountProvisioning.YES, Kit.NeedsFabricBase.YES, Arrays.asList(
                    new KeyName("primary", "api-key", "API Key", "com.gameanalytics.apiKey"),
                    new KeyName("primary", "api-secret", "API Secret", "com.gameanalytics.apiSecret")));

    /**
     * Its keys use the "production" scope; other kits here use "primary", "prod" or "live", so the
     * scope is set per kit.
     */
    public static final Kit NUANCE_KIT =
            Kit.createThirdPartyKit("com.nuance", "speechkit", FABRIC_REPOSITORY, "Nuance", Optional.<KitInitialization>absent(), Optional.of("nuance"),
                    Optional.of("resources/images/kit.nuance.png"), Optional.of("resources/images/kit.full.nuance.png"), Kit.Packaging.AAR, Kit.HasProguardConfig.NO,
                    Kit.HasAutomaticAccountProvisioning.YES, Kit.NeedsFabricBase.YES, Arrays.asList(new KeyName("production", "appKey", "App Key", "com.nuance.appKey"), new KeyName("production", "url", "Server URI", "com.nuance.url")));

    public static final Kit BRANCH_KIT =
            Kit.createThirdPartyKit("io.branch.sdk.android", "library", FABRIC_REPOSITORY, "Branch Metrics", Optional.<KitInitialization>absent(), Optional.of("branch"),
                    Optional.of("resources/images/kit.branch.png"), Optional.of("resources/images/kit.full.branch.png"), Kit.Packaging.AAR, Kit.HasProguardConfig.NO,
                    Kit.HasAutomaticAccountProvisioning.YES, Kit.NeedsFabricBase.YES, Arrays.asList(new KeyName("live", "branch_key", "Branch Key", "io.branch.apiKey")));
    
    /**
     * The only third-party kit that builds its own Repository inline rather than sharing
     * FABRIC_REPOSITORY.
     */
    public static final Kit ZENDESK_KIT =
            Kit.createThirdPartyKit("com.zendesk", "sdk", Repository.createPublicRepository("https://zendesk.artifactoryonline.com/zendesk/repo"), "Zendesk", Optional.<KitInitialization>absent(), Optional.of("zendesk"), 
					Optional.of("resources/images/kit.zendesk.png"), Optional.of("resources/images/kit.full.zendesk.png"), Kit.Packaging.AAR, Kit.HasProguardConfig.NO,
					Kit.HasAutomaticAccountProvisioning.YES, Kit.NeedsFabricBase.YES, Arrays.asList(
					new KeyName("primary", "url", "Zendesk URL", "com.zendesk.sdk.url"),
					new KeyName("primary", "identifier", "App ID", "com.zendesk.sdk.identifier"),
					new KeyName("primary", "client_identifier", "Client ID", "com.zendesk.sdk.clientIdentifier")));

    /**
     * Fifteen kits in a fixed-size list; LEGACY_CRASHLYTICS_KIT, CRASHLYTICS_NDK_KIT and
     * FABRIC_BASE_KIT are left out, and the static block attaches the NDK kit to CRASHLYTICS_KIT
     * through its KitGroup.
     */
    public static final List<Kit> DEFAULT_KITS = Arrays.asList(CRASHLYTICS_KIT, ANSWERS_KIT, TWITTER_KIT, DIGITS_KIT, MOPUB_KIT, OPTIMIZELY_KIT, STRIPE_KIT,
            AMAZON_COGNITO_SYNC_KIT, APPSEE_KIT, MAPBOX_KIT, PUBNUB_KIT, GAMEANALYTICS_KIT, NUANCE_KIT, BRANCH_KIT, ZENDESK_KIT);

    /**
     * Fully qualified class names, in the form an import statement uses.
     */
    public static final String TWITTER_AUTH_IMPORT = "com.twitter.sdk.android.core.TwitterAuthConfig";
    public static final String TWITTER_CORE_IMPORT = "com.twitter.sdk.android.core.TwitterCore";

    /**
     * Both dependency strings are group:artifact coordinates with no version part.
     */
    public static final String FABRIC_PLUGIN_DEPENDENCY = "io.fabric.tools:gradle";
    public static final String BUILDSCRIPT_DEPENDENCY_BARE = "com.crashlytics.tools.gradle:crashlytics-gradle";


    static {
        // Both tab names are shared by the two KitGroups below, so a tab is labeled the same
        // whichever kit it is reached from.
        final String crashlyticsTabName = "Java";
        final String ndkTabName = "Java + NDK";
        // The switch text names the NDK tab through ndkTabName. If you rename the tab, the message
        // follows it.
        final String ndkKitGroupSwitchText = String.format("You've already successfully configured Crashlytics!<br><br><b>Looking to add support for native " +
                        "crash reporting? Be sure to switch the tab above to '%s'.</b>", ndkTabName);

        // This block must stay below both kit fields; moved above them, those fields would still
        // be null when it runs and class initialization would fail. From CRASHLYTICS_KIT, the NDK
        // tab is marked DO_NOT_ONBOARD.
        CRASHLYTICS_KIT.registerAsKitGroup(new KitGroup(
                ndkKitGroupSwitchText,
                new KitGroup.Descriptor(CRASHLYTICS_KIT, crashlyticsTabName, KitGroup.Descriptor.OnboardDirective.ONBOARD),
                new KitGroup.Descriptor(CRASHLYTICS_NDK_KIT, ndkTabName, KitGroup.Descriptor.OnboardDirective.DO_NOT_ONBOARD)
        ));
        // From CRASHLYTICS_NDK_KIT, both descriptors are marked ONBOARD, so the group lists the
        // base kit alongside the NDK kit, with the same switch text as the other group.
        CRASHLYTICS_NDK_KIT.registerAsKitGroup(new KitGroup(
                ndkKitGroupSwitchText,
                new KitGroup.Descriptor(CRASHLYTICS_KIT, crashlyticsTabName, KitGroup.Descriptor.OnboardDirective.ONBOARD),
                new KitGroup.Descriptor(CRASHLYTICS_NDK_KIT, ndkTabName, KitGroup.Descriptor.OnboardDirective.ONBOARD)
        ));
    }


    /**
     * Pairs a buildscript repository, a versionless dependency and a plugin id; this one uses the
     * legacy repository, while FABRIC_PLUGIN uses FABRIC_REPOSITORY.
     */
    public static final PluginDescriptor CRASHLYTICS_PLUGIN =
            new PluginDescriptor(
                    LEGACY_CRASHLYTICS_REPOSITORY,
                    BUILDSCRIPT_DEPENDENCY_BARE,
                    "crashlytics");

    public static final PluginDescriptor FABRIC_PLUGIN =
            new PluginDescriptor(
                    FABRIC_REPOSITORY,
                    FABRIC_PLUGIN_DEPENDENCY,
                    "io.fabric");

    /**
     * Unprefixed attribute names for entries in the string resources file; getStringResourcePath
     * wraps them in no-namespace QNames.
     */
    public static final String STRING_RESOURCE_NAME_ATTRIBUTE = "name";
    public static final String STRING_RESOURCE_TRANSLATABLE_ATTRIBUTE = "translatable";

    /**
     * Android API attributes <p/>
     * a:configChanges which tags to put in config changes attribute
     * a:value value attribute
     * a:name name attribute
     */
    private static QName getAndroidNamespaceTag(String tag) {
        // Builds a QName in the Android resource namespace with the "android" prefix, so a tag
        // such as "name" matches android:name.
        return new QName("http://schemas.android.com/apk/res/android", tag, "android");
    }

    private static QName getEmptyNamespaceTag(String tag) {
        // A QName with no namespace URI, used for plain element names such as manifest and for
        // unprefixed attributes.
        return new QName(tag);
    }

    /**
     * Resolves to android:value, the attribute that holds a meta-data entry's content.
     */
    public static final QName API_KEY_VALUE_ATTRIBUTE = getAndroidNamespaceTag("value");

    /**
     * Describes the path from the resources root to a string element whose name is the given id
     * and whose translatable attribute is "false"; both attributes are required values in the
     * template.
     */
    public static XmlPath getStringResourcePath(String id) {
        return new XmlPath(
                new NodeTemplate(getEmptyNamespaceTag("resources")),
                new NodeTemplate(
                        getEmptyNamespaceTag("string"),
                        ImmutableMap.of(
                                getEmptyNamespaceTag(STRING_RESOURCE_NAME_ATTRIBUTE), Optional.of(id),
                                getEmptyNamespaceTag(STRING_RESOURCE_TRANSLATABLE_ATTRIBUTE), Optional.of("false"))));
    }

    /**
     * Two-level path: the manifest root, then a uses-permission element whose android:name is the
     * given permission.
     */
    public static List<NodeTemplate> getPermissionTag(String permission) {
        return Arrays.asList(new NodeTemplate(getEmptyNamespaceTag("manifest")),
                new NodeTemplate(getEmptyNamespaceTag("uses-permission"),
                        ImmutableMap.of(getAndroidNamespaceTag("name"), Optional.of(permission))));
    }

    /**
     * Three-level path: manifest, then application, then an activity whose android:name is the
     * given activity name.
     */
    public static List<NodeTemplate> getActivityTag(String activity) {
        return Arrays.asList(new NodeTemplate(getEmptyNamespaceTag("manifest")),
                new NodeTemplate(getEmptyNamespaceTag("application")),
                new NodeTemplate(getEmptyNamespaceTag("activity"),
                        ImmutableMap.of(getAndroidNamespaceTag("name"), Optional.of(activity))));

    }

    /**
     * Resolves to android:configChanges, the attribute on an activity element.
     */
    public static final QName ACTIVITY_CONFIG_KEY = getAndroidNamespaceTag("configChanges");

    //Use this from within an activity to obtain API keys
    private static String getApiKeyMethod(KeyName keyName) {
        // Dots become underscores because generated R.string field names are Java identifiers and
        // cannot hold dots; for example, an identifier "a.b.c" yields "getString(R.string.a_b_c)".
        return String.format("getString(R.string.%s)", keyName.getKeyIdentifier().replace('.', '_'));
    }

    public static NestedMethodInvocation getFabricStartMethod() {
        // Both start-method descriptors pass METHOD_SEARCHED, so changing that constant changes
        // the method looked up for both.
        return new NestedMethodInvocation("Fabric", FABRIC_FULLY_QUALIFIED, "with", METHOD_SEARCHED);
    }

    public static NestedMethodInvocation getLegacyStartMethod() {
        return new NestedMethodInvocation("Crashlytics", CRASHLYTICS_FULLY_QUALIFIED, "start", METHOD_SEARCHED);
    }

    /**
     * Immutable single-entry maps keyed by android:name; the two differ only in the meta-data name
     * they expect.
     */
    public static final Map<QName, Optional<String>> API_KEY_ATTRIBUTES_FABRIC =
            ImmutableMap.<QName, Optional<String>>of(getAndroidNamespaceTag("name"), Optional.<String>of("io.fabric.ApiKey"));
    public static final Map<QName, Optional<String>> API_KEY_ATTRIBUTES_CRASHLYTICS =
            ImmutableMap.<QName, Optional<String>>of(getAndroidNamespaceTag("name"), Optional.<String>of("com.crashlytics.ApiKey"));

    /**
     * Path from manifest through application to the meta-data element named by
     * API_KEY_ATTRIBUTES_FABRIC.
     */
    public static final List<NodeTemplate> API_KEY_NODE_TEMPLATE_FABRIC =
            Arrays.asList(new NodeTemplate(getEmptyNamespaceTag("manifest")),
                    new NodeTemplate(getEmptyNamespaceTag("application")),
                    new NodeTemplate(getEmptyNamespaceTag("meta-data"), API_KEY_ATTRIBUTES_FABRIC));

    public static boolean isCrashlyticsKit(Kit kit) {
        // Returns false for null instead of throwing; otherwise it returns true when the kit
        // shares an artifact with either the current or the legacy crash kit.
        return kit != null && (kit.isSameArtifact(CRASHLYTICS_KIT) || kit.isSameArtifact(LEGACY_CRASHLYTICS_KIT));
    }

    public static final String GRADLE_PROPERTIES_TITLE = "gradle.properties";
    public static final String FABRIC_PROPERTIES_FILE = "fabric.properties";

    public static final String KITS_PROPERTIES_TITLE = "kits.properties";

    /**
     * Compile-time constants, so the methods above that read METHOD_SEARCHED are not affected by
     * its place in the source.
     */
    public static final String METHOD_SEARCHED = "onCreate";
    /**
     * Java source text for the argument passed where code needs a context.
     */
    public static final String DEFAULT_CONTEXT = "this";
}
