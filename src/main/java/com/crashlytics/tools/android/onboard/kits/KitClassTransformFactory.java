/*
 * Builds, for one kit, an ExpressionBuilder program of source transforms that edits an app's code
 * to start that kit. The transforms add imports, add a constructor argument to the Fabric start
 * call, and for some kits insert extra statements or fields. create picks a per-kit builder by
 * artifact in a fixed order, with a generic fallback. Each builder gets its target call through
 * getInitializationMethod, which reuses an existing call or creates one. The Twitter and Digits
 * builders also emit key and secret constants, filled from the account token when one is given and
 * from placeholder names otherwise.
 */
package com.crashlytics.tools.android.onboard.kits;

import com.crashlytics.api.KitAccount;
import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.com.google.common.collect.Lists;
import com.crashlytics.tools.android.onboard.Kit;
import com.crashlytics.tools.android.onboard.KitInitialization;
import com.crashlytics.tools.android.onboard.OnboardingConstants;
import com.crashlytics.tools.android.onboard.dsl.ModifiableMethodInvocation;
import com.crashlytics.tools.android.onboard.dsl.NestedMethodInvocation;
import com.crashlytics.tools.android.onboard.dsl.classtransform.ExpressionBuilder;
import com.crashlytics.tools.android.onboard.dsl.general.Expression;
import com.crashlytics.tools.android.onboard.dsl.general.Value;

import java.util.List;

/**
 * Holds only static members; the string constants are source text inserted verbatim into the
 * user's code.
 */
public class KitClassTransformFactory {
  /**
   * Constructor text that the Twitter builder removes and the Digits builder adds; it reads the
   * authConfig variable declared by TWITTER_AUTH_CONFIG_INITIALIZATION, so the two are inserted
   * together.
   */
  public static final String TWITTER_CORE_INITIALIZATION = "new TwitterCore(authConfig)";
  /**
   * Serves both as the name of the generated key field and as its fallback value without a token,
   * giving private static final String TWITTER_KEY = "TWITTER_KEY";.
   */
  public static final String TWITTER_AUTH_DEFAULT_KEY = "TWITTER_KEY";
  public static final String TWITTER_AUTH_DEFAULT_SECRET = "TWITTER_SECRET";
  /**
   * Concatenates to TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY,
   * TWITTER_SECRET); which reads the two generated fields, so those fields are inserted alongside
   * it.
   */
  public static final String TWITTER_AUTH_CONFIG_INITIALIZATION =
      "TwitterAuthConfig authConfig = new TwitterAuthConfig(" +
          TWITTER_AUTH_DEFAULT_KEY + ", " + TWITTER_AUTH_DEFAULT_SECRET + ");";
  /**
   * Comment line inserted into the class ahead of the generated key and secret fields.
   */
  public static final String TWITTER_AUTH_OBFUSCATION_COMMENT =
      "// Note: Your consumer key and secret should be obfuscated in your source code before shipping.";

  /**
   * Checks run in order and the first matching artifact wins; a kit matching none falls through to
   * createDefaultInjections. kitAccountToken is used only on the Twitter and Digits paths.
   */
  public static ExpressionBuilder create(
      final Kit kit,
      Optional<KitAccount> kitAccountToken) {
    // Computed once and passed to every builder; the Digits builder adds these imports only inside
    // a condition.
    List<String> kitImports = KitUtils.importsForKit(kit);

    if (kit.isSameArtifact(OnboardingConstants.TWITTER_KIT)) {
      return createTwitterInjections(
          KitUtils.createConstructorArg(kit),
          OnboardingConstants.getFabricStartMethod(),
          kitImports,
          kitAccountToken
      );
    }

    if (kit.isSameArtifact(OnboardingConstants.DIGITS_KIT)) {
      // Digits uses fixed constructor text instead of KitUtils.createConstructorArg.
      return createDigitsInjection(
          "new Digits.Builder().build()",
          OnboardingConstants.getFabricStartMethod(),
          kitImports,
          kitAccountToken
      );
    }

    if (kit.isSameArtifact(OnboardingConstants.LEGACY_CRASHLYTICS_KIT)) {
      // The legacy kit targets the legacy start method instead of the Fabric one and gets no
      // constructor argument.
      return createLegacyInjections(
          OnboardingConstants.getLegacyStartMethod(),
          kitImports
      );
    }

    if (kit.isSameArtifact(OnboardingConstants.CRASHLYTICS_KIT)) {
      // Crashlytics also receives the legacy start method so that an existing legacy call can be
      // upgraded.
      return createCrashlyticsInjections(
          KitUtils.createConstructorArg(kit),
          OnboardingConstants.getFabricStartMethod(),
          kitImports,
          OnboardingConstants.getLegacyStartMethod()
      );
    }

    if (kit.isSameArtifact(OnboardingConstants.ANSWERS_KIT)) {
      return createAnswersInjection(
          KitUtils.createConstructorArg(kit),
          OnboardingConstants.getFabricStartMethod(),
          kitImports
      );
    }

    if (kit.isSameArtifact(OnboardingConstants.CRASHLYTICS_NDK_KIT)) {
      return createCrashlyticsNdkInjection(
          KitUtils.createConstructorArg(kit),
          OnboardingConstants.getFabricStartMethod(),
          kitImports
      );
    }
    
    if (kit.isSameArtifact(OnboardingConstants.MOPUB_KIT)) {
        // MoPub adds no argument of its own and only removes one.
        return createMopubInjections(OnboardingConstants.getFabricStartMethod(),
                                     kitImports);
    }

    // Wrapped with val so createDefaultInjections can compare it with the empty string, which
    // createConstructorArg returns when the kit has no Fabric initialization.
    return createDefaultInjections(
        ExpressionBuilder.val(KitUtils.createConstructorArg(kit)),
        OnboardingConstants.getFabricStartMethod(),
        kit.getKitInitialization(),
        kitImports
    );
  }

  /**
   * The doIf condition combines adding baseKit to the start call with the negated removal of
   * TWITTER_CORE_INITIALIZATION. Only when that condition holds are the auth config statement and
   * the key fields inserted.
   */
  public static ExpressionBuilder createTwitterInjections(
      String baseKit,
      NestedMethodInvocation fabricInitializationMethod,
      List<String> kitImports,
      Optional<KitAccount> kitAccountToken) {
    // With a token, the "primary" entry of its keys supplies consumer_key and secret. For example,
    // a consumer_key of abc yields the field TWITTER_KEY = "abc". Without a token, both values
    // fall back to the placeholder names.
    String resolvedKey = kitAccountToken.isPresent()
        ? kitAccountToken.get().keys.get("primary").get("consumer_key")
        : TWITTER_AUTH_DEFAULT_KEY;
    String resolvedSecret = kitAccountToken.isPresent()
        ? kitAccountToken.get().keys.get("primary").get("secret")
        : TWITTER_AUTH_DEFAULT_SECRET;

    String twitterKeyConstant = getTwitterKeyConstant(resolvedKey);
    String twitterSecretConstant = getTwitterSecretConstant(resolvedSecret);
    // Empty entry that closes the inserted field block after the two constants.
    String emptyLine = "";

    // Built once and shared by every transform below, so all of them act on the same start-call
    // expression.
    final Expression<ModifiableMethodInvocation> initMethod = getInitializationMethod(fabricInitializationMethod);

    return ExpressionBuilder.create()
        .with(
            ExpressionBuilder.addImports(kitImports),
            ExpressionBuilder.doIf(
                ExpressionBuilder.and(
                    ExpressionBuilder.addParameterAt(initMethod, ExpressionBuilder.val(baseKit)),
                    ExpressionBuilder.not(ExpressionBuilder.removeParameter(initMethod, TWITTER_CORE_INITIALIZATION))),
                ExpressionBuilder.doAll(
                    ExpressionBuilder.insertStatementBefore(initMethod, TWITTER_AUTH_CONFIG_INITIALIZATION),
                    ExpressionBuilder.insertFields(
                        TWITTER_AUTH_OBFUSCATION_COMMENT,
                        twitterKeyConstant,
                        twitterSecretConstant,
                        emptyLine)))
        );
  }

  /**
   * Runs two guarded steps, and each runs only when the start call lacks the Twitter kit's
   * constructor argument. The first step adds TwitterCore with its imports, auth config statement
   * and key fields; the second adds the Digits argument and the kit imports. If the Twitter
   * argument is already present, neither step runs.
   */
  public static ExpressionBuilder createDigitsInjection(
      String baseKit,
      NestedMethodInvocation fabricInitializationMethod,
      List<String> kitImports,
      Optional<KitAccount> kitAccountToken) {
    // Resolved exactly as in createTwitterInjections, since this path also inserts the
    // TwitterAuthConfig statement that reads these fields.
    String resolvedKey = kitAccountToken.isPresent()
        ? kitAccountToken.get().keys.get("primary").get("consumer_key")
        : TWITTER_AUTH_DEFAULT_KEY;
    String resolvedSecret = kitAccountToken.isPresent()
        ? kitAccountToken.get().keys.get("primary").get("secret")
        : TWITTER_AUTH_DEFAULT_SECRET;

    String twitterKeyConstant = getTwitterKeyConstant(resolvedKey);
    String twitterSecretConstant = getTwitterSecretConstant(resolvedSecret);
    String emptyLine = "";
    
    final Expression<ModifiableMethodInvocation> initMethod = getInitializationMethod(fabricInitializationMethod);
    
    return ExpressionBuilder.create()
        .with(
            ExpressionBuilder.doIf(
                ExpressionBuilder.and(
                  ExpressionBuilder.not(ExpressionBuilder.isParameterSet(
                      initMethod,
                      KitUtils.createConstructorArg(OnboardingConstants.TWITTER_KIT))),
                  ExpressionBuilder.addParameterAt(initMethod, ExpressionBuilder.val(TWITTER_CORE_INITIALIZATION))),
                ExpressionBuilder.doAll(
                    ExpressionBuilder.addImports(Lists.<String>newArrayList(
                        "com.twitter.sdk.android.core.TwitterAuthConfig",
                        "com.twitter.sdk.android.core.TwitterCore")),
                    ExpressionBuilder.insertStatementBefore(
                        initMethod,
                        TWITTER_AUTH_CONFIG_INITIALIZATION),
                    ExpressionBuilder.insertFields(
                        TWITTER_AUTH_OBFUSCATION_COMMENT,
                        twitterKeyConstant,
                        twitterSecretConstant,
                        emptyLine))),
            ExpressionBuilder.doIf(
                ExpressionBuilder.and(
                    ExpressionBuilder.not(ExpressionBuilder.isParameterSet(
                        initMethod,
                        KitUtils.createConstructorArg(OnboardingConstants.TWITTER_KIT))),
                    ExpressionBuilder.addParameterAt(initMethod, ExpressionBuilder.val(baseKit))),
                ExpressionBuilder.addImports(kitImports)
            )
        );
  }

  /**
   * Adds the Answers argument and imports only when the Crashlytics kit's constructor argument is
   * not already in the start call.
   */
  public static ExpressionBuilder createAnswersInjection(
      String baseKit,
      NestedMethodInvocation fabricInitializationMethod,
      List<String> kitImports
  ) {
    final Expression<ModifiableMethodInvocation> initMethod = getInitializationMethod(fabricInitializationMethod);
    return ExpressionBuilder.create()
        .with(
            ExpressionBuilder.doIf(
                ExpressionBuilder.and(
                    ExpressionBuilder.not(ExpressionBuilder.isParameterSet(
                        initMethod,
                        KitUtils.createConstructorArg(OnboardingConstants.CRASHLYTICS_KIT))),
                    ExpressionBuilder.addParameterAt(
                        initMethod,
                        ExpressionBuilder.val(baseKit))),
                ExpressionBuilder.addImports(kitImports)
            )
        );
  }
  
  /**
   * Adds the kit imports and removes a "new MoPub()" argument from the start call;
   * getInitializationMethod creates that call first if it is absent.
   */
  public static ExpressionBuilder createMopubInjections
      (NestedMethodInvocation fabricInitMethod, List<String> kitImports) {
      final Expression<ModifiableMethodInvocation> initMethod = 
          getInitializationMethod(fabricInitMethod);
      return ExpressionBuilder.create()
          .with(
              ExpressionBuilder.addImports(kitImports),
              ExpressionBuilder.removeParameter(
                  initMethod, "new MoPub()"));
  }

  /**
   * Yields the existing invocation when getMethod finds one; otherwise it creates the call with
   * param as its argument, or with "" when param is absent.
   */
  private static Expression<ModifiableMethodInvocation> getInitializationMethod(NestedMethodInvocation invocation, Optional<String> param) {
    return ExpressionBuilder.elvis(
        ExpressionBuilder.getMethod(invocation),
        ExpressionBuilder.createMethod(invocation, Value.of(param.or(""))));
  }

  /**
   * Same fallback as getInitializationMethod, except that a missing call is created through
   * createMethodAfter, relative to firstInvocation.
   */
  private static Expression<ModifiableMethodInvocation> getInitializationMethodAfter(NestedMethodInvocation firstInvocation, NestedMethodInvocation invocation, Optional<String> param) {
    return ExpressionBuilder.elvis(
        ExpressionBuilder.getMethod(invocation),
        ExpressionBuilder.createMethodAfter(firstInvocation, invocation, Value.of(param.or(""))));
  }

  private static Expression<ModifiableMethodInvocation> getInitializationMethod(NestedMethodInvocation invocation) {
    // A created start call gets this as its argument.
    return getInitializationMethod(invocation, Optional.of("this"));
  }

  /**
   * Returns the existing {@code invocation} method if present; otherwise replaces the legacy
   * method with it, or else creates it, passing the legacy method's first argument (or "this").
   */
  private static Expression<ModifiableMethodInvocation> getUpgradeInitializationMethod(
      NestedMethodInvocation invocation, NestedMethodInvocation legacyInvocation) {
    return ExpressionBuilder.elvis(
        ExpressionBuilder.getMethod(invocation),
        ExpressionBuilder.elvis(
            ExpressionBuilder.replaceMethod(invocation,
                legacyInvocation,
                ExpressionBuilder.elvis(ExpressionBuilder.getParameterAt(legacyInvocation, 0), Value.of("this"))
            ),
            ExpressionBuilder.createMethod(invocation, ExpressionBuilder.elvis(ExpressionBuilder.getParameterAt(legacyInvocation, 0), Value.of("this")))
        )
    );
  }
  
  /**
   * Creates an invocation of the {@code invocation} method for onboarding under
   * the Legacy Crashlytics SDK.
   */
  public static ExpressionBuilder createLegacyInjections(
      NestedMethodInvocation invocation,
      List<String> kitImports) {
    // getInitializationMethod is listed as a transform of its own, so its only effect here is to
    // ensure the legacy start call exists. No kit argument is added.
    return ExpressionBuilder.create().with(
        ExpressionBuilder.addImports(kitImports),
        getInitializationMethod(invocation)
    );
  }
  
  /**
   * Creates an appropriate Crashlytics.start() or Fabric.with() call for Crashlytics.
   */
  private static ExpressionBuilder createCrashlyticsInjections(
      String baseKit,
      NestedMethodInvocation fabricInitializationMethod,
      List<String> kitImports,
      NestedMethodInvocation legacyInitializationMethod
  ) {
    // flagUpgrade runs only when a legacy start call is present. The argument is then added to
    // whichever call getUpgradeInitializationMethod yields: the existing Fabric call, the replaced
    // legacy call, or a newly created one.
    return ExpressionBuilder.create().with(
        ExpressionBuilder.addImports(kitImports),
        ExpressionBuilder.doIf(
            ExpressionBuilder.hasMethod(OnboardingConstants.getLegacyStartMethod()),
            ExpressionBuilder.flagUpgrade()
        ),
        ExpressionBuilder.addParameterAt(
            getUpgradeInitializationMethod(fabricInitializationMethod, legacyInitializationMethod),
            ExpressionBuilder.val(baseKit)
        )
    );
  }

  private static ExpressionBuilder createCrashlyticsNdkInjection(
      String baseKit,
      NestedMethodInvocation fabricInitializationMethod,
      List<String> kitImports) {
    // Both arguments go to the same call, Crashlytics first and then the NDK kit, matching the
    // extra Crashlytics import that KitUtils.importsForKit adds for this kit.
    final Expression<ModifiableMethodInvocation> initMethod = getInitializationMethod(fabricInitializationMethod);
    return ExpressionBuilder.create()
        .with(
            ExpressionBuilder.addImports(kitImports),
            ExpressionBuilder.addParameterAt(
                initMethod,
                ExpressionBuilder.val(KitUtils.createConstructorArg(OnboardingConstants.CRASHLYTICS_KIT))),
            ExpressionBuilder.addParameterAt(
                initMethod,
                ExpressionBuilder.val(baseKit)));
  }

  /**
   * Ensures the Fabric start call and adds the kit's argument. If the kit also declares its own
   * initialization, it then ensures that call as well.
   */
  public static ExpressionBuilder createDefaultInjections(
      Expression<String> initializationParam,
      NestedMethodInvocation fabricInitializationMethod,
      Optional<KitInitialization> kitInitialization,
      List<String> kitImports
  ) {
    // An initializationParam equal to "" means there is no Fabric argument, so only the start call
    // is ensured; otherwise the argument is added to it.
    List<Expression<?>> transforms = Lists.<Expression<?>>newArrayList(
        ExpressionBuilder.addImports(kitImports),
        ExpressionBuilder.ifThen(
            ExpressionBuilder.eq(ExpressionBuilder.val(""), initializationParam),
            getInitializationMethod(fabricInitializationMethod),
            ExpressionBuilder.addParameterAt(getInitializationMethod(fabricInitializationMethod), initializationParam)
        )
    );
    // When a Fabric start call exists, the kit's own call is created relative to it; otherwise it
    // is created without that anchor. In both cases it takes the kit's optional args, or "" when
    // those are absent.
    if (kitInitialization.isPresent()) {
      NestedMethodInvocation kitInitializationMethod = new NestedMethodInvocation(
          kitInitialization.get().getKitClass().getClassName(),
          kitInitialization.get().getKitClass().getFullyQualifiedClassName(),
          kitInitialization.get().getMethod(),
          "onCreate"
      );
      transforms.add(ExpressionBuilder.ifThen(
          ExpressionBuilder.hasMethod(fabricInitializationMethod),
          getInitializationMethodAfter(fabricInitializationMethod, kitInitializationMethod, kitInitialization.get().getArgs()),
          getInitializationMethod(kitInitializationMethod, kitInitialization.get().getArgs())
      ));
    }
    // Transforms keep list order: imports first, then the start call, then the kit's own call when
    // present.
    return ExpressionBuilder.create().with(transforms.toArray(new Expression[0]));
  }

  /**
   * Places resolvedKey as-is between double quotes; for example, "abc" gives private static final
   * String TWITTER_KEY = "abc";.
   */
  public static String getTwitterKeyConstant(String resolvedKey) {
    return "private static final String TWITTER_KEY = \"" + resolvedKey + "\";";
  }

  public static String getTwitterSecretConstant(String resolvedSecret) {
    return "private static final String TWITTER_SECRET = \"" + resolvedSecret + "\";";
  }

}
