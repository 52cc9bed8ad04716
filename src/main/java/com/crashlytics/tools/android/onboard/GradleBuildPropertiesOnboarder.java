/*
 * Produces a single titled code change for the build.gradle code, whose block changes come from
 * BuildPropertiesBlockChangeProvider applied to the configured build properties.
 */
package com.crashlytics.tools.android.onboard;

import com.crashlytics.tools.android.DeveloperTools;
import com.crashlytics.tools.utils.GradleParser;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Given a set of build properties, updates the application build.gradle.
 */
public final class GradleBuildPropertiesOnboarder extends EmptyOnboarder {
  private final Set<BuildProperty> _properties;
  private final Code _gradleCode;
  private final GradleParser _gradleParser;
  private final String _lineSeparator;

  public GradleBuildPropertiesOnboarder(Code gradleCode, GradleParser gradleParser,
      String lineSeparator, Set<BuildProperty> properties) {
    _properties = properties;
    _gradleCode = gradleCode;
    _gradleParser = gradleParser;
    _lineSeparator = lineSeparator;
  }

  @Override
  public List<CodeChange> getCodeChanges() throws OnboardException {
    // Get the relevant block change.
    Collection<CodeChange.BlockChange> changes = Collections.emptyList();
    try {
      changes = BuildPropertiesBlockChangeProvider.getGradleBuildPropertyChanges(_gradleParser,
          _gradleCode, _lineSeparator, _properties);
    } catch (IOException e) {
      // A parse failure is only logged as a warning, and changes stays the empty list set above.
      DeveloperTools.logW("Crashlytics was unable to parse build.gradle", e);
    }

    // This is returned even when parsing failed: the list always holds exactly one change, which
    // then carries no block changes, so callers never receive an empty list.
    return Collections.singletonList(
        new CodeChange(OnboardingConstants.BUILD_GRADLE_TITLE, _gradleCode, changes)
    );
  }

}
