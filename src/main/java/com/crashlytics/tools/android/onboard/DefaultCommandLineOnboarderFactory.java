/*
 * Assembles the onboarder that the command-line flow runs once an organization's API key is known.
 * One onboarder writes three fixed NDK-related entries into the properties file, one records two
 * kit/version pairs in the kits file, and one edits the manifest using the API key. All three are
 * wrapped in a single ChainedOnboarder, so the caller's one getCodeChanges call covers all of
 * them.
 */
package com.crashlytics.tools.android.onboard;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.tools.android.project.ManifestProvider;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultCommandLineOnboarderFactory implements CommandLineOnboarderFactory {

  private final ManifestProvider _manifestProvider;
  private final File _kitsProperties;
  private final File _fabricProperties;

  /**
   * This is fixed at true and is passed as the manifest onboarder's last argument for every
   * onboarder built here.
   */
  private static final boolean INJECT_INTERNET_PERMISSION = true;

  public DefaultCommandLineOnboarderFactory(ManifestProvider manifestProvider, File kitsProperties,
      File fabricProperties) {
    _manifestProvider = manifestProvider;
    _kitsProperties = kitsProperties;
    _fabricProperties = fabricProperties;
  }

  @Override
  public Onboarder createOnboarder(String apiKey) throws Exception {
    Code kitsCode = new FileCode(_kitsProperties);
    List<KitPropertiesOnboarder.KitVersionPair> kitsWithVersions =
        Arrays.asList(
            new KitPropertiesOnboarder.KitVersionPair(OnboardingConstants.CRASHLYTICS_KIT, OnboardingConstants.CRASHLYTICS_KIT_COMMAND_LINE_VERSION),
            new KitPropertiesOnboarder.KitVersionPair(OnboardingConstants.CRASHLYTICS_NDK_KIT, OnboardingConstants.CRASHLYTICS_NDK_KIT_COMMAND_LINE_VERSION)
        );
    Onboarder kitPropertiesOnboarder = new KitPropertiesOnboarder(kitsCode, kitsWithVersions);

    // A HashMap keeps no key order, so these three entries have no ordering of their own.
    Map<String, String> fabricProperties = new HashMap<>();
    fabricProperties.put("enableNDK", "true");
    fabricProperties.put("androidNdkOut", "obj");
    fabricProperties.put("androidNdkLibsOut", "libs");
    Onboarder fabricPropertiesOnboarder = new PropertiesOnboarder(
        new FileCode(_fabricProperties), OnboardingConstants.FABRIC_PROPERTIES_FILE, fabricProperties);

    // Only the API key is given here; the kit argument is left absent.
    Onboarder manifestOnboarder = new ManifestOnboarder(_manifestProvider, Optional.of(apiKey),
        Optional.<Kit>absent(), INJECT_INTERNET_PERMISSION);

    return new ChainedOnboarder(fabricPropertiesOnboarder, kitPropertiesOnboarder,
        manifestOnboarder);
  }

}
