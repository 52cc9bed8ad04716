/*
 * Chooses the onboarder that writes a kit's account key values into XML string resources. create
 * returns an EmptyOnboarder when there is no account token or when the kit is one of seven
 * built-in kits. Otherwise it maps each key the token has a value for to that key's
 * string-resource path. It then passes the map, with both XML providers, to an XmlOnboarder.
 */
package com.crashlytics.tools.android.onboard.kits;

import com.crashlytics.api.KitAccount;
import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.tools.android.onboard.EmptyOnboarder;
import com.crashlytics.tools.android.onboard.KeyName;
import com.crashlytics.tools.android.onboard.Kit;
import com.crashlytics.tools.android.onboard.Onboarder;
import com.crashlytics.tools.android.onboard.OnboardingConstants;
import com.crashlytics.tools.android.onboard.XmlOnboarder;
import com.crashlytics.tools.android.onboard.dsl.xml.XmlPath;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates onboarders that inject a kit's account key values into string resources.
 */
public class KitXmlOnboarderFactory {

  /**
   * Keys the token has no value for are skipped, so the map can be empty. A later key that
   * resolves to the same resource path replaces the earlier value.
   */
  private static Map<XmlPath, String> buildKeyInjectionsByPath(KitAccount kitAccountToken, List<KeyName> accountKeyNames) {
    Map<XmlPath, String> valuesByPath = new HashMap<XmlPath, String>();

    for (KeyName keyName : accountKeyNames) {
      Optional<String> keyValue = kitAccountToken.getValue(keyName);
      if (keyValue.isPresent()) {
        valuesByPath.put(OnboardingConstants.getStringResourcePath(keyName.getKeyIdentifier()), keyValue.get());
      }
    }

    return valuesByPath;
  }

  public static Onboarder create(Kit kit,
                                 Optional<KitAccount> kitAccountToken,
                                 XmlOnboarder.DefaultModifiableXmlProvider modifiableXmlProvider,
                                 XmlOnboarder.DefaultModifiableXmlProvider exampleXmlProvider) {
    // The token's absence is checked first, so the get() call below always finds a value.
    if (!kitAccountToken.isPresent() ||
        kit.isSameArtifact(OnboardingConstants.CRASHLYTICS_KIT) ||
        kit.isSameArtifact(OnboardingConstants.CRASHLYTICS_NDK_KIT) ||
        kit.isSameArtifact(OnboardingConstants.ANSWERS_KIT) ||
        kit.isSameArtifact(OnboardingConstants.LEGACY_CRASHLYTICS_KIT) ||
        kit.isSameArtifact(OnboardingConstants.TWITTER_KIT) ||
        kit.isSameArtifact(OnboardingConstants.MOPUB_KIT) ||
        kit.isSameArtifact(OnboardingConstants.DIGITS_KIT)) {
      return new EmptyOnboarder();
    }

    return new XmlOnboarder(
        buildKeyInjectionsByPath(kitAccountToken.get(), kit.getAccountKeyNames()),
        modifiableXmlProvider,
        exampleXmlProvider);
  }
}
