/*
 * Computes the text edits that bring an Android build.gradle up to date for a plugin and a list of
 * kits, and returns them as one CodeChange. getCodeChanges detects the file's line separator and
 * calls getBuildGradleChanges. That method gathers changes in a fixed order: buildscript, plugin
 * and repository additions; removal of the legacy Crashlytics setup; removal of the old Fabric
 * repository; one set of changes per kit; and build-property changes. Each helper reads the same
 * GradleParser, and every position is an offset into the original file text. Failures are logged
 * and produce an empty change list.
 */
package com.crashlytics.tools.android.onboard;

import com.crashlytics.reloc.com.google.common.base.Function;
import com.crashlytics.reloc.com.google.common.base.Joiner;
import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.com.google.common.base.Predicate;
import com.crashlytics.reloc.com.google.common.collect.ImmutableList;
import com.crashlytics.reloc.com.google.common.collect.Iterables;
import com.crashlytics.reloc.com.google.common.collect.Lists;
import com.crashlytics.tools.android.DeveloperTools;
import com.crashlytics.tools.android.onboard.CodeChange.BlockChange;
import com.crashlytics.tools.android.onboard.CodeChange.Deletion;
import com.crashlytics.tools.android.onboard.CodeChange.Insertion;
import com.crashlytics.tools.android.onboard.HasChange.ChangePriority;
import com.crashlytics.tools.android.onboard.kits.KitUtils;
import com.crashlytics.tools.utils.FileUtils;
import com.crashlytics.tools.utils.GradleParser;
import com.crashlytics.tools.utils.GradleParser.SearchResult;
import com.crashlytics.tools.utils.GradleParser.TokenSearchResult;
import com.crashlytics.tools.utils.GradleTokenizer;
import com.crashlytics.tools.utils.Pair;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import static com.crashlytics.reloc.com.google.common.collect.Iterables.transform;
import static com.crashlytics.tools.android.onboard.HasChange.ChangePriority.NEW;
import static com.crashlytics.tools.utils.GradleUtils.getTabs;
import static com.crashlytics.tools.utils.GradleUtils.indentString;

/**
 * Onboarder for the Gradle build.gradle file.
 * This class is mostly concerned with adding kit SDKs into an Android Studio project.
 */
public class AndroidGradleOnboarder extends EmptyOnboarder {

  private final PluginDescriptor _plugin;
  private final Collection<Repository> _kitRepositories;
  /**
   * Each kit is paired with the version already in use. An absent version skips both removal of
   * old compile lines and in-place version updates for that kit.
   */
  private final List<Pair<Kit, Optional<String>>> _kitsWithCurrentVersions;
  private final GradleParser _parser;

  private final Code _gradleCode;

  public AndroidGradleOnboarder(PluginDescriptor plugin,
                                Collection<Repository> kitRepositories,
                                List<Pair<Kit, Optional<String>>> kitsWithCurrentVersions,
                                GradleParser parser,
                                Code gradleCode) {
    _plugin = plugin;
    _kitRepositories = kitRepositories;
    _kitsWithCurrentVersions = kitsWithCurrentVersions;
    _gradleCode = gradleCode;
    _parser = parser;
  }

  /**
   * The builder preserves the order in which changes are added, so the returned list follows the
   * sequence of helper calls below. A LineNotFoundException from getCommonChanges aborts the whole
   * list.
   */
  private static ImmutableList<BlockChange> getBuildGradleChanges(PluginDescriptor plugin,
                                                               Collection<Repository> kitRepositories,
                                                               List<Pair<Kit, Optional<String>>> kitsWithCurrentVersions,
                                                               GradleParser parser,
                                                               Code gradleCode,
                                                               String lineSeparator)
      throws IOException, LineNotFoundException {

    ImmutableList.Builder<BlockChange> changes = new ImmutableList.Builder<BlockChange>()
        .addAll(getCommonChanges(kitRepositories, plugin, parser, lineSeparator));

    // This is a lazy view over the pairs. It is iterated twice, once by the legacy check and once
    // when build properties are collected.
    Iterable<Kit> kits = transform(kitsWithCurrentVersions,
        new Function<Pair<Kit, Optional<String>>, Kit>() {
          @Override
          public Kit apply(Pair<Kit, Optional<String>> kitWithCurrentVersion) {
            return kitWithCurrentVersion.fst;
          }
        });

    boolean hasLegacyCrashlytics = Iterables.any(kits, new Predicate<Kit>() {
      @Override
      public boolean apply(Kit kit) {
        return OnboardingConstants.LEGACY_CRASHLYTICS_KIT.isSameArtifact(kit);
      }
    });

    // The legacy Crashlytics dependency, repository and plugin are stripped only when none of the
    // requested kits is the legacy artifact. Otherwise the legacy setup is kept in place.
    if (!hasLegacyCrashlytics) {
      changes.addAll(getCrashlyticsKitUpgradeChanges(parser, lineSeparator));
    }

    changes.addAll(removeOldFabricRepo(parser, lineSeparator));

    // Kits are processed in list order, and each call looks only at the original file text.
    // Changes for one kit do not see the edits queued by another.
    for (Pair<Kit, Optional<String>> kitWithCurrentVersion : kitsWithCurrentVersions) {
      Kit kit = kitWithCurrentVersion.fst;
      Optional<String> currentVersion = kitWithCurrentVersion.snd;
      changes.addAll(getKitSpecificChanges(gradleCode, kit, parser, lineSeparator, currentVersion));
    }

    changes.addAll(BuildPropertiesBlockChangeProvider.getGradleBuildPropertyChanges(
        KitUtils.collectBuildProperties(kits),
        parser,
        gradleCode,
        lineSeparator,
        false));

    return changes.build();
  }

  /**
   * The old Fabric repository is looked up twice, once in the top-level repositories block and
   * once inside buildscript. Each lookup yields at most one deletion, and a block that is missing
   * contributes nothing.
   */
  private static ImmutableList<BlockChange> removeOldFabricRepo(GradleParser parser,
                                                                String lineSeparator) throws IOException {
    ImmutableList.Builder<BlockChange> changeList = new ImmutableList.Builder<BlockChange>();
    Repository oldRepository = OnboardingConstants.OLD_FABRIC_REPOSITORY;
    changeList.addAll(remove(ChangePriority.UPDATE,
                             parser,
                             oldRepository.getGradleRepositoryString(lineSeparator),
                             "repositories"));
    changeList.addAll(remove(ChangePriority.UPDATE,
                             parser,
                             oldRepository.getGradleRepositoryString(lineSeparator),
                             "buildscript", "repositories"));

    return changeList.build();
  }

  /**
   * Raised when a line that the edits must be anchored to, such as the Android apply-plugin line,
   * cannot be found. getCodeChanges catches it and logs it.
   */
  private static class LineNotFoundException extends Exception {

    public LineNotFoundException(String lineDescription) {
      super(lineDescription);
    }
  }

  private static ImmutableList<BlockChange> getCommonChanges(
      Collection<Repository> kitRepositories,
      PluginDescriptor plugin,
      GradleParser parser,
      String lineSeparator)
      throws IOException, LineNotFoundException {
    ImmutableList.Builder<BlockChange> changeList = new ImmutableList.Builder<BlockChange>();

    // Add the fabric repo and dependency if necessary
    SearchResult buildscriptResult = parser.findNestedClosures("buildscript");
    // With no buildscript closure at all, a complete block holding both the plugin repository and
    // the dependency is inserted at offset 0, the very start of the file.
    if (!buildscriptResult.wasFound()) {
      changeList.add(
          addInsertion(NEW, 0,
                       getTabs(0), "buildscript {", lineSeparator,
                       getTabs(1), "repositories {", lineSeparator,
                       indentString(plugin.getRepository()
                                        .getGradleRepositoryString(lineSeparator), 2, lineSeparator),
                       lineSeparator, getTabs(1), "}", lineSeparator,
                       lineSeparator, getTabs(1), "dependencies {", lineSeparator,
                       getTabs(2), plugin.getDependencyStatement(), lineSeparator,
                       getTabs(1), "}", lineSeparator,
                       getTabs(0), "}", lineSeparator));
    } else {

      // Add repository statement. Note here that we do two checks- one to determine if the buildscript
      // has a repositories scope, and another if the repositories scope does not have a fabric repo.
      // We do this in case there is a buildscript scope, without a repositories block.
      SearchResult buildscriptRepositorySearchResult =
          parser.findNestedClosuresEnding("buildscript", "repositories");

      // A buildscript block can exist without a repositories block, so this case inserts a whole
      // repositories block at the position reported for buildscript.
      if (!buildscriptRepositorySearchResult.wasFound()) {
        changeList.add(addInsertion(NEW, buildscriptResult.getPosition(), lineSeparator,
                                    getTabs(1), "repositories {", lineSeparator,
                                    indentString(plugin.getRepository()
                                                     .getGradleRepositoryString(lineSeparator), 2,
                                                 lineSeparator),
                                    lineSeparator, getTabs(1), "}", lineSeparator));
      } else {
        Optional<String> scoped =
            parser.getScopeContent("buildscript", "repositories");
        // The repository is added only when the scope text lacks its URL. If the scope content
        // cannot be read, nothing is inserted.
        if (scoped.isPresent() && !scoped.get().contains(plugin.getRepository().getUrl())) {
          changeList.add(addInsertion(NEW,
                                      buildscriptRepositorySearchResult.getPosition(),
                                      lineSeparator,
                                      indentString(plugin.getRepository()
                                                       .getGradleRepositoryString(lineSeparator), 2,
                                                   lineSeparator)));
        }
      }

      // Add dependency statement. Same logic as above, split into two checks.
      SearchResult buildscriptDependencyResult = parser.findNestedClosuresEnding(
          "buildscript", "dependencies");
      if (!buildscriptDependencyResult.wasFound()) {
        changeList.add(addInsertion(NEW, buildscriptResult.getPosition(), lineSeparator,
                                    getTabs(1), "dependencies {", lineSeparator,
                                    getTabs(2), plugin.getDependencyStatement(), lineSeparator,
                                    getTabs(1), "}", lineSeparator));
      } else if (!parser.contains(plugin.getBareDependency())) {
        changeList.add(addInsertion(NEW, buildscriptDependencyResult.getPosition(), lineSeparator,
                                    getTabs(2), plugin.getDependencyStatement()));
      }
    }

    // Add the required android/apply plugin
    SearchResult applyAndroidResult = parser.findAndroidPluginResult();
    // Both the plugin apply line and any new repositories block are anchored to this line. Without
    // it there is nowhere to insert them, so the method stops.
    if (!applyAndroidResult.wasFound()) {
      throw new LineNotFoundException("Failed to find apply plugin: 'android' or 'com.android.application' line.");
    }

    SearchResult applyPluginResult = parser.findTokenSet(plugin.getApplyPluginTokens());
    if (!applyPluginResult.wasFound()) {
      changeList.add(addInsertion(NEW, applyAndroidResult.getPosition(), lineSeparator,
                                  plugin.getApplyPlugin()));
    }

    // When kitRepositories is empty, the top-level repositories block is left alone.
    if (kitRepositories.size() > 0) {
      SearchResult repositoryResult = parser.findNestedClosuresEnding("repositories");
      // The new block is inserted at the Android apply-plugin position, with one indented entry
      // per repository. For example, two repositories give the parts: two separators, the header,
      // repo1, a separator, repo2, a separator, the closing brace and a final separator.
      if (!repositoryResult.wasFound()) {
        List<String> textInsertions = Lists.newArrayList(
            lineSeparator, lineSeparator,
            getTabs(0), "repositories {", lineSeparator);

        for (Repository kitRepository : kitRepositories) {
          textInsertions.add(indentString(kitRepository.getGradleRepositoryString(lineSeparator), 1,
                                          lineSeparator));
          textInsertions.add(lineSeparator);
        }

        textInsertions.add(getTabs(0));
        textInsertions.add("}");
        textInsertions.add(lineSeparator);

        changeList.add(
            addInsertion(NEW, applyAndroidResult.getPosition(),
                         textInsertions.toArray(new String[0])));
      } else {
        Optional<String> scoped = parser.getScopeContent("repositories");
        // The URL check is made separately for each repository against the same scope text, so
        // only the repositories that are missing get inserted.
        for (Repository kitRepository : kitRepositories) {
          if (scoped.isPresent() && !scoped.get().contains(kitRepository.getUrl())) {
            changeList.add(addInsertion(NEW,
                                        repositoryResult.getPosition(),
                                        lineSeparator,
                                        indentString(kitRepository.getGradleRepositoryString(lineSeparator), 1,
                                                     lineSeparator)));
          }
        }
      }
    }

    return changeList.build();
  }

  /**
   * All of these deletions use FORCED_UPGRADE priority. They cover the legacy dependency, the
   * legacy repository, and the legacy plugin's repository and classpath dependency inside
   * buildscript.
   */
  private static ImmutableList<BlockChange> getCrashlyticsKitUpgradeChanges(
      GradleParser parser, String lineSeparator)
      throws IOException, LineNotFoundException {

    ImmutableList.Builder<BlockChange> changeList = new ImmutableList.Builder<BlockChange>();

    PluginDescriptor legacyPlugin = OnboardingConstants.CRASHLYTICS_PLUGIN;

    changeList.addAll(remove(
        ChangePriority.FORCED_UPGRADE,
        parser,
        OnboardingConstants.LEGACY_CRASHLYTICS_KIT.getGradleCompileDependencyString(lineSeparator),
        "dependencies"));

    changeList.addAll(remove(
        ChangePriority.FORCED_UPGRADE,
        parser,
        OnboardingConstants.LEGACY_CRASHLYTICS_REPOSITORY.getGradleRepositoryString(lineSeparator),
        "repositories"));

    changeList.addAll(remove(
        ChangePriority.FORCED_UPGRADE,
        parser,
        legacyPlugin.getRepository().getGradleRepositoryString(lineSeparator),
        "buildscript", "repositories"));

    changeList.addAll(remove(
        ChangePriority.FORCED_UPGRADE,
        parser,
        legacyPlugin.getDependencyStatement(),
        "buildscript", "dependencies"));

    // findTokenSet searches the whole file, and its position is already absolute, so the offset
    // passed here is 0.
    changeList.addAll(removeTokens(ChangePriority.FORCED_UPGRADE,
                                   parser.findTokenSet(legacyPlugin.getApplyPluginTokens()), 0)
                          .asSet());
    return changeList.build();
  }

  /**
   * Each of the four fixed versions is matched against the exact block text built with this file's
   * line separator and one tab. Every version that is found adds at most one deletion.
   */
  private static ImmutableList<BlockChange> removeOldMopubDependency(GradleParser parser,
                                                                     String lineSeparator)
      throws IOException, LineNotFoundException {

    ImmutableList.Builder<BlockChange> changeList = new ImmutableList.Builder<BlockChange>();

    List<String> oldVersions = Lists.newArrayList("4.4.1", "4.4.0", "4.2.0", "4.0.0");
    for (String version : oldVersions) {
      changeList.addAll(remove(
          ChangePriority.UPDATE,
          parser,
          "compile('com.mopub.sdk.android:mopub:" + version + "@aar') {"
              + lineSeparator +
              getTabs(1) + "transitive = true;" + lineSeparator +
              "}",
          "dependencies"));
    }
    return changeList.build();
  }

  /**
   * The scope content is tokenized again with a fresh parser, so the match position is relative to
   * the scope text. Adding the scope position turns it into a file offset. The result is empty
   * when the scope, its content or the content tokens are missing, and it never holds more than
   * one deletion.
   */
  private static Collection<? extends BlockChange> remove(ChangePriority priority,
                                                          GradleParser parser, String content,
                                                          String... scope)
      throws IOException {
    SearchResult scopePosition = parser.findNestedClosures(scope);
    if (!scopePosition.wasFound()) {
      return Collections.emptyList();
    }
    Optional<String> scoped = parser.getScopeContent(scope);
    if (!scoped.isPresent()) {
      return Collections.emptyList();
    }

    return removeTokens(priority,
                        new GradleParser(new GradleTokenizer(scoped.get()))
                            .tokenizeAndFind(content), scopePosition.getPosition())
        .asSet();
  }

  /**
   * The found position is taken as the end of the match, and the start is found by subtracting
   * each token's length. For example, an offset of 100 and a position of 20 with tokens of lengths
   * 7 and 3 give end 120 and start 110.
   */
  private static Optional<? extends BlockChange> removeTokens(ChangePriority priority,
                                                              TokenSearchResult tokens,
                                                              int offset) {
    if (tokens.wasFound()) {
      int start = offset + tokens.getPosition();
      int end = start;
      for (String tokenToRemove : tokens.getTokens()) {
        start -= tokenToRemove.length();
      }
      return Optional.of(new Deletion(start, end, priority));
    }
    return Optional.absent();
  }

  /**
   * Handles upgrading from the old compile syntax to the new implementation syntax.
   * For simplification reasons, we just remove the old compile statement.
   */
  private static boolean removeOldCompileSyntax(GradleParser parser,
                                                Kit kit,
                                                String currentVersion,
                                                String lineSeparator,
                                                ImmutableList.Builder<BlockChange> changes)
      throws IOException {
    // Changes are collected in a separate builder, so the caller's builder is touched only when at
    // least one old form was found.
    ImmutableList.Builder<BlockChange> oldCompileSyntaxChanges =
        new ImmutableList.Builder<BlockChange>();

    // Three old forms are tried: a block with "transitive = true", the same block with a trailing
    // semicolon, and a single-line compile statement. Each form can contribute at most one
    // deletion.
    oldCompileSyntaxChanges.addAll(
        remove(
            ChangePriority.UPDATE,
            parser,
            "compile('" + kit.getUnversionedBareGradleDependencyString() + ":" + currentVersion
                + "@aar') {" + lineSeparator +
                getTabs(1) + "transitive = true" + lineSeparator +
                "}",
            "dependencies")
    );

    oldCompileSyntaxChanges.addAll(
        remove(
            ChangePriority.UPDATE,
            parser,
            "compile('" + kit.getUnversionedBareGradleDependencyString() + ":" + currentVersion
                + "@aar') {" + lineSeparator +
                getTabs(1) + "transitive = true;" + lineSeparator +
                "}",
            "dependencies")
    );

    oldCompileSyntaxChanges.addAll(
        remove(
            ChangePriority.UPDATE,
            parser,
            "compile '" + kit.getUnversionedBareGradleDependencyString() + ":" + currentVersion + "'",
            "dependencies")
    );

    Collection<? extends BlockChange> oldSyntaxChanges = oldCompileSyntaxChanges.build();
    if (oldSyntaxChanges.isEmpty()) {
      return false;
    }
    else {
      changes.addAll(oldSyntaxChanges);
      return true;
    }

  }

  private static ImmutableList<BlockChange> getKitSpecificChanges(
      Code gradleCode, Kit kit,
      GradleParser parser, String lineSeparator,
      Optional<String> currentVersion) throws IOException, LineNotFoundException {
    ImmutableList.Builder<BlockChange> changes = new ImmutableList.Builder<BlockChange>();

    // Both sides are Optionals here. A kit already at its target version gets no changes, and an
    // absent current version never takes this early return.
    if (currentVersion.isPresent() && currentVersion.equals(kit.getVersion())) {
      return changes.build();
    }

    if (kit.getGroupId().equals("com.mopub") && kit.getArtifactId().equals("mopub-sdk")) {
      changes.addAll(removeOldMopubDependency(parser, lineSeparator));
    }

    // Add kit dependencies. This differs depending on whether we are using compile vs
    // implementation.
    SearchResult dependencyPosition = parser.findNestedClosuresEnding("dependencies");
    SearchResult applyAndroidResult = parser.findAndroidPluginResult();

    boolean useImplementationSyntax = false;
    if (!dependencyPosition.wasFound()) {
      useImplementationSyntax = true;
    } else {
      SearchResult compileDependency = parser.findTokenInScope("compile", "dependencies");
      SearchResult implementationDependency = parser.findTokenInScope("implementation", "dependencies");

      // Implementation syntax is chosen if there is no dependencies block, if any implementation
      // token appears, or if no compile token appears. A file with only compile lines keeps
      // compile; a file with both uses implementation.
      useImplementationSyntax = implementationDependency.wasFound() || !compileDependency.wasFound();
    }

    String dependencyInsertionString = useImplementationSyntax ? kit.getGradleImplementationDependencyString() : kit.getGradleCompileDependencyString(lineSeparator);

    boolean compileSyntaxRemoved = false;
    // For upgrade, remove the old compilation dependency.
    if (useImplementationSyntax && currentVersion.isPresent()) {
      compileSyntaxRemoved = removeOldCompileSyntax(parser, kit, currentVersion.get(), lineSeparator, changes);
    }

    // Add the kit dependency
    if (!dependencyPosition.wasFound()) {
      changes.add(
              addInsertion(NEW, applyAndroidResult.getPosition(), lineSeparator,
                      getTabs(0), "dependencies {", lineSeparator,
                      indentString(dependencyInsertionString, 1, lineSeparator), lineSeparator,
                      getTabs(0), "}", lineSeparator));
    } else if (compileSyntaxRemoved){
      changes.add(
              addInsertion(NEW, dependencyPosition.getPosition(), lineSeparator,
                      indentString(dependencyInsertionString, 1, lineSeparator)));
    } else {
      Optional<ImmutableList<BlockChange>> update = Optional.absent();

      if (currentVersion.isPresent() && kit.getVersion().isPresent()) {
        update = AndroidGradleUpdater.getUpdates(gradleCode.getCode(), parser, kit, currentVersion.get(), kit.getVersion().get());
      }

      // A present but empty update means the dependency was found but its version text did not
      // match. No insertion follows in that case, which keeps the kit from being listed twice.
      if (update.isPresent()) {
        changes.addAll(update.get());
      } else if (!parser.contains(kit.getUnversionedBareGradleDependencyString())) {
        changes.add(
            addInsertion(NEW, dependencyPosition.getPosition(), lineSeparator,
                         indentString(dependencyInsertionString, 1, lineSeparator)));
      }
    }

    return changes.build();
  }

  private static BlockChange addInsertion(ChangePriority priority, int insertPosition, String... text) {
    // The parts are joined with no separator, so callers must supply every line separator and
    // indent themselves.
    return new Insertion(insertPosition, Joiner.on("").join(text), priority);
  }

  @Override
  public List<CodeChange> getCodeChanges() throws OnboardException {
    try {
      return Collections.singletonList(
          new CodeChange(
              OnboardingConstants.BUILD_GRADLE_TITLE,
              _gradleCode,
              getBuildGradleChanges(_plugin,
                                 _kitRepositories,
                                 _kitsWithCurrentVersions,
                                 _parser,
                                 _gradleCode,
                                 getLineSeparator(_gradleCode.getCode()))));
    } catch (IOException e) {
      DeveloperTools.logW("Crashlytics was unable to parse build.gradle", e);
    } catch (LineNotFoundException e) {
      DeveloperTools.logW("Crashlytics was unable to find a necessary line in the file.", e);
    } catch (Exception e) {
      DeveloperTools.logW("Crashlytics was unable to parse file.", e);
    }
    return Collections.singletonList(
        new CodeChange(OnboardingConstants.BUILD_GRADLE_TITLE, _gradleCode, Collections.<BlockChange>emptyList()));
  }

  @Override
  public List<CodeChange> getCodeChangeDirections() throws OnboardException {

    try {
      // The same plugin and kits are run against the bundled example build.gradle, which is
      // wrapped in a StubCode. The result shows the edits the user would need to make by hand.
      String gradleContents = OnboardingExample.BUILD_GRADLE.get();
      Code exampleCode = new StubCode(gradleContents);

      AndroidGradleOnboarder onboarder = new AndroidGradleOnboarder(_plugin, _kitRepositories,
                                                                    _kitsWithCurrentVersions,
                                                                    new GradleParser(
                                                                        new GradleTokenizer(
                                                                            gradleContents)),
                                                                    exampleCode);


      return onboarder.getCodeChanges();
    } catch (OnboardException e) {
      DeveloperTools.logE("Could not onboard build.gradle example.", e);
      // On OnboardException, a single empty change with the build.gradle title is returned in
      // place of example directions.
      return Collections.singletonList(CodeChange.createEmptyChange(OnboardingConstants.BUILD_GRADLE_TITLE));
    }
  }

  /**
   * This separator is the one every inserted and matched string in this class is built with,
   * because of the call in getCodeChanges.
   */
  protected String getLineSeparator(String contents) {
    return FileUtils.getLineSeparator(contents);
  }


}
