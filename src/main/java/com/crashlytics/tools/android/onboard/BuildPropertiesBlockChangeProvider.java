package com.crashlytics.tools.android.onboard;

import com.crashlytics.reloc.com.google.common.base.Joiner;
import com.crashlytics.reloc.com.google.common.collect.ImmutableList;
import com.crashlytics.tools.utils.GradleParser;
import com.crashlytics.tools.utils.GradleUtils;

import java.io.IOException;
import java.util.List;
import java.util.Set;

/**
 * A factory to turn {@link BuildProperty} {@link Set}s into the
 * {@link com.crashlytics.tools.android.onboard.CodeChange.BlockChange}s necessary to apply them.
 */
public final class BuildPropertiesBlockChangeProvider {
  /**
   * Path-type values are written single-quoted; update() relies on this when it skips one quote
   * character to reach the stored value.
   */
  private static final String PROPERTY_FORMAT_QUOTED = "%s '%s'";
  private static final String PROPERTY_FORMAT_UNQUOTED = "%s %s";

  /**
   * Gets changes for a set of {@link BuildProperty}, updating values of properties that already exist.
   *
   * @param gradleParser - a {@link com.crashlytics.tools.utils.GradleParser} to the gradle that needs to be modified
   * @param gradleCode - an implementation of {@link Code} wrapping up the object to modify
   * @param lineSeparator - the line separator for this code.
   * @param buildProperties - a Set of {@link BuildProperty}s to add to the {@code gradleParser}.
   *
   * @return a list of appropriate {@link com.crashlytics.tools.android.onboard.CodeChange.BlockChange}s.
   */
  public static ImmutableList<CodeChange.BlockChange> getGradleBuildPropertyChanges(GradleParser gradleParser,
                                                                                    Code gradleCode,
                                                                                    String lineSeparator,
                                                                                    Set<BuildProperty> buildProperties) throws IOException {
    // Convenience overload that always updates properties whose existing value differs.
    return getGradleBuildPropertyChanges(buildProperties, gradleParser, gradleCode, lineSeparator, true);
  }

  /**
   * Gets changes for a set of {@link BuildProperty}.
   * @param properties the properties to add to the build.gradle.
   * @param gradleParser - a {@link com.crashlytics.tools.utils.GradleParser} to the gradle that needs to be modified
   * @param targetCode - an implementation of {@link Code} wrapping up the object to modify
   * @param lineSeparator - the line separator for this code.
   * @param shouldUpdateValues - {@code true} if this should update properties that exist in the file
   * @return a list of appropriate {@link com.crashlytics.tools.android.onboard.CodeChange.BlockChange}s.
   */
  public static ImmutableList<CodeChange.BlockChange> getGradleBuildPropertyChanges(Set<BuildProperty> properties,
                                                                                    GradleParser gradleParser,
                                                                                    Code targetCode,
                                                                                    String lineSeparator,
                                                                                    boolean shouldUpdateValues) throws IOException {
    // Without an applied Android plugin nothing is emitted, even if properties were requested.
    final GradleParser.SearchResult applyAndroidResult = gradleParser.findAndroidPluginResult();

    if (!applyAndroidResult.wasFound() || properties.isEmpty()) {
      return ImmutableList.of();
    }

    final ImmutableList.Builder<CodeChange.BlockChange> changeBuilder = new ImmutableList.Builder<>();

    // The position found here is the end of the crashlytics closure, so new entries land just
    // before its closing brace.
    final GradleParser.SearchResult crashlyticsBlockEnd = gradleParser.findNestedClosuresEnding("crashlytics");

    // No crashlytics block yet: a whole block is appended at the end of the file with every
    // property indented one level.
    if (!crashlyticsBlockEnd.wasFound()) {
      final StringBuilder propertyStringBuilder = new StringBuilder();
      for (BuildProperty property : properties) {
        propertyStringBuilder.append(GradleUtils.getTabs(1))
            .append(propertyAsString(property)).append(lineSeparator);
      }

      // Inserting at getCode().length() appends after the last character; the leading separator
      // keeps the block off the file's final line.
      changeBuilder.add(insert(targetCode.getCode().length(), lineSeparator, GradleUtils.getTabs(0), "crashlytics {", lineSeparator,
          propertyStringBuilder.toString(),
          GradleUtils.getTabs(0), "}", lineSeparator));
    } else {
      for (BuildProperty property : properties) {
        // Properties absent from the block are inserted at its end; ones already present are only
        // touched when their value changes.
        final GradleParser.SearchResult propertyEntry = gradleParser.findTokenInScope(property.name, "crashlytics");

        if (!propertyEntry.wasFound()) {
          changeBuilder.add(insert(crashlyticsBlockEnd.getPosition(), lineSeparator, GradleUtils.indentString(propertyAsString(property), 1, lineSeparator)));

        } else {
          // Only overwrite properties if shouldUpdateValues is true and the project explicitly defines a different value for a property
          final String existingValue = gradleParser.getStringProperty("crashlytics", property.name);
          // A null existing value counts as no difference, so nothing is rewritten when the
          // property cannot be read as a string.
          boolean requireValueUpdate = shouldUpdateValues && ((existingValue != null) && !existingValue.equals(property.value));
          if (requireValueUpdate) {
            changeBuilder.addAll(update(propertyEntry, existingValue, property));
          }
        }
      }
    }

    return changeBuilder.build();
  }

  /**
   * Joins the fragments with no separator, so callers must pass any line separators explicitly.
   */
  private static CodeChange.BlockChange insert(int insertPosition, String... text) {
    return new CodeChange.Insertion(insertPosition, Joiner.on("").join(text), HasChange.ChangePriority.NEW);
  }

  /**
   * Assumes the entry is laid out as name, one space, optional quote, value, for example "name
   * 'abc'" at position 10 with name length 4 puts the value at 16 and ends at 19. Extra spaces or
   * double quotes would shift the range.
   */
  public static List<CodeChange.BlockChange> update(GradleParser.SearchResult propertyEntry, String oldValue, BuildProperty property) {
    int start = propertyEntry.getPosition() + property.name.length() + " ".length();
    if (isStringProperty(property)) {
      start += "'".length();
    }
    // The deletion and insertion share a start, and the CodeChange ordering applies the insertion
    // first at equal offsets.
    final int end = start + oldValue.length();
    return new ImmutableList.Builder<CodeChange.BlockChange>()
            .add(new CodeChange.Deletion(start, end, HasChange.ChangePriority.UPDATE))
            .add(new CodeChange.Insertion(start, property.value, HasChange.ChangePriority.UPDATE))
            .build();
  }

  /**
   * For example a PATH property named p with value x renders as "p 'x'", a TOGGLE as "p x".
   */
  private static String propertyAsString(BuildProperty property) {
    final String formatString = isStringProperty(property) ? PROPERTY_FORMAT_QUOTED : PROPERTY_FORMAT_UNQUOTED;
    return String.format(formatString, property.name, property.value);
  }

  private static boolean isStringProperty(BuildProperty property) {
    return property.type == BuildProperty.Type.PATH;
  }

  private BuildPropertiesBlockChangeProvider() {}
}
