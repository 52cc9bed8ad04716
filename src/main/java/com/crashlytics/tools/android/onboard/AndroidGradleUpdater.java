/*
 * Rewrites a kit's version inside the dependencies scope of a build.gradle file. The version is
 * changed by deleting it and inserting the new one. The four-argument overload parses the code
 * itself and wraps the edits in a CodeChange titled "Update", while the string overload returns
 * the raw BlockChanges.
 */
package com.crashlytics.tools.android.onboard;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.com.google.common.collect.ImmutableList;
import com.crashlytics.reloc.org.apache.ivy.core.module.id.ModuleRevisionId;
import com.crashlytics.tools.android.DeveloperTools;
import com.crashlytics.tools.android.onboard.CodeChange.BlockChange;
import com.crashlytics.tools.android.onboard.CodeChange.Deletion;
import com.crashlytics.tools.android.onboard.CodeChange.Insertion;
import com.crashlytics.tools.utils.GradleParser;
import com.crashlytics.tools.utils.GradleParser.SearchResult;
import com.crashlytics.tools.utils.GradleTokenizer;

import java.io.IOException;

import static com.crashlytics.tools.android.onboard.HasChange.ChangePriority.UPDATE;

/**
 * Class for getting updates to Android gradle files.
 */
public class AndroidGradleUpdater {

  /**
   * An IOException from parsing is logged and turned into an absent result, as is the case where
   * the dependency is not found.
   */
  public static Optional<CodeChange> getUpdates(
      Code gradleCode,
      Kit kit,
      ModuleRevisionId oldVersion,
      ModuleRevisionId newVersion) {
    CodeChange update;
    try {
      String codeString = gradleCode.getCode();
      GradleParser parser = new GradleParser(new GradleTokenizer(codeString));
      Optional<ImmutableList<BlockChange>> potentialChanges =
          AndroidGradleUpdater.getUpdates(codeString, parser, kit, oldVersion.getRevision(), newVersion.getRevision());

      if (potentialChanges.isPresent()) {
        update = new CodeChange("Update", gradleCode, potentialChanges.get());
      } else {
        return Optional.absent();
      }
    } catch (IOException ex) {
      DeveloperTools.logW("Crashlytics experienced a problem getting updates.", ex);
      return Optional.absent();
    }

    return Optional.of(update);
  }

  /**
   * The result is absent only when the dependency is not in the dependencies scope. If it is found
   * but the version text does not match, the result is a present, empty list.
   */
  public static Optional<ImmutableList<BlockChange>> getUpdates(
      String codeString,
      GradleParser parser,
      Kit kit,
      String oldVersion,
      String newVersion)
      throws IOException {
    int start;
    int end;
    SearchResult dependency = parser.findTokenInScope(
        kit.getUnversionedBareGradleDependencyString(),
        "dependencies");

    if (!dependency.wasFound()) {
      return Optional.absent();
    }

    ImmutableList.Builder<BlockChange> changes = new ImmutableList.Builder<BlockChange>();
    // The position is treated as the start of the coordinates, and the version begins right after
    // them and a colon. For example, position 50 and coordinates of length 7 give start 58; with
    // an old version "1.2.3", end is 63.
    start = dependency.getPosition() + kit.getUnversionedBareGradleDependencyString().length() + ":".length();
    end = start + oldVersion.length();

    DeveloperTools.logI("Current version parsed from build.gradle is " + codeString.substring(start, end));
    DeveloperTools.logI("Current version according to the classpath is " + oldVersion);
    DeveloperTools.logI("Newly available version is " + newVersion);

    // We assume the version format to be parsed from the code string is the same as the
    // oldVersion passed in to this method (typically from the classpath).
    if (codeString.substring(start, end).equals(oldVersion) && !codeString.substring(start, end).equals(newVersion)) {
      changes.add(new Deletion(start, end, UPDATE))
        .add(new Insertion(start, newVersion, UPDATE));
    }
    return Optional.of(changes.build());
  }
}
