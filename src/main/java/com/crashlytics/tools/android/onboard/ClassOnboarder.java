/*
 * Finds where an SDK's initialization code should go in an Android project and produces that
 * injection as a code change. The manifest supplies the main activity and application class names;
 * for each, the subclass's getModifiableClass gives a class model, the kit's transform expression
 * is applied to it, and the resulting change is paired with whether a start method was already
 * invoked. getCodeChanges picks one candidate from those results, while getCodeChangeDirections
 * runs the same expression on example activity text to show what would be inserted.
 */
package com.crashlytics.tools.android.onboard;

import com.crashlytics.api.KitAccount;
import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.tools.android.DeveloperTools;
import com.crashlytics.tools.android.onboard.directions.ModifiableExampleClass;
import com.crashlytics.tools.android.onboard.dsl.ModifiableClass;
import com.crashlytics.tools.android.onboard.dsl.general.EnvironmentFactory;
import com.crashlytics.tools.android.onboard.dsl.general.Expression;
import com.crashlytics.tools.android.onboard.kits.KitClassTransformFactory;
import com.crashlytics.tools.android.project.ManifestData;
import com.crashlytics.tools.android.project.ManifestProvider;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * This represents an Android-based SDK integration for projects that have the concept of Application and Activity
 * class injections.
 */
public abstract class ClassOnboarder extends EmptyOnboarder {

  private final Optional<KitAccount> _kitAccount;
  protected final Kit _kit;
  protected final ManifestProvider _manifestProvider;

  /**
   * Pairs a class's computed change with whether that class already starts the SDK; getCodeChanges
   * reads both fields to choose between the activity and the application class.
   */
  public class Onboarding {
    CodeChange changes;
    boolean sdkAlreadyInitialized;

    public Onboarding(CodeChange codeChanges, boolean sdkAlreadyInitialized) {
      changes = codeChanges;
      this.sdkAlreadyInitialized = sdkAlreadyInitialized;
    }

    @Override
    public String toString() {
      return "Sdk Already Initialized? " + sdkAlreadyInitialized + "\n" + "Changes:" + changes;
    }
  }

  public ClassOnboarder(Kit kit, Optional<KitAccount> kitAccount, ManifestProvider manifestProvider) {
    _kit = kit;
    _kitAccount = kitAccount;
    _manifestProvider = manifestProvider;
  }

  @Override
  public List<CodeChange> getCodeChanges() throws OnboardException {

    DeveloperTools.logD("Getting code changes...");

    try {
      ManifestData manifestData = _manifestProvider.getManifestData();

      // Use the main activity if it already initializes the SDK, otherwise prefer the application class and fall
      // back to the main activity.
      Optional<Onboarding> activityChanges = getChanges(Optional.fromNullable(manifestData.getMainActivity()), ClassType.Activity);
      DeveloperTools.logD("Activity Changes: " + activityChanges);
      // An activity that already starts the SDK wins even over an application class, so the change
      // goes where the existing initialization lives.
      if (activityChanges.isPresent() && activityChanges.get().sdkAlreadyInitialized) {
        return Collections.singletonList(activityChanges.get().changes);
      }
      Optional<Onboarding> applicationChanges = getChanges(Optional.fromNullable(manifestData.getApplicationClass()), ClassType.Application);
      DeveloperTools.logD("Application Changes: " + applicationChanges);
      if (applicationChanges.isPresent()) {
        return Collections.singletonList(applicationChanges.get().changes);
      }
      // Reached only when the application class gave no result; with no activity result either,
      // there is nowhere to inject.
      if (!activityChanges.isPresent()) {
        throw new OnboardException("Crashlytics could not find a place to inject initialization code.");
      }
      return Collections.singletonList(activityChanges.get().changes);

    } catch (ManifestData.ManifestIOException e) {
      throw new OnboardException("Crashlytics encountered an issue reading the manifest " + e.getMessage(), e);
    }
  }

  /**
   * Injects an SDKs initialization code to the supplied classToModify.
   *
   * @param classToModify The name of the class to inject into.
   * @param classType How to treat the target class for auto-injection.
   * @return The SDK initialization changes, or absent if no class was given or they could not be created
   */
  protected Optional<Onboarding> getChanges(Optional<String> classToModify, ClassType classType) {
    // Absent is returned both when no class name is given and when any exception occurs while
    // building the change; the exception is only logged, so callers cannot tell the two apart.
    if (classToModify.isPresent()) {
      final Expression<Void> changeExpression = getChanges(_kit, _kitAccount);
      DeveloperTools.logD("Changes to class file:\n\n" + changeExpression);
      try {
        final ModifiableClass modifiableClass = getModifiableClass(classToModify.get(), classType);

        // The SDK counts as initialized if either the legacy or the Fabric start method is invoked
        final boolean hasLegacyStart = modifiableClass.hasMethodInvocation(OnboardingConstants.getLegacyStartMethod());
        final boolean alreadyInitialized = hasLegacyStart || modifiableClass.hasMethodInvocation(OnboardingConstants.getFabricStartMethod());

        // The expression is applied through an environment built from the class, and getCodeChange
        // then reads the result from that same object, so these two calls must stay in this order.
        changeExpression.apply(EnvironmentFactory.createEnvironment(modifiableClass));
        return Optional.of(new Onboarding(modifiableClass.getCodeChange(), alreadyInitialized));
      } catch (Exception e) {
        DeveloperTools.logW("Crashlytics encountered a problem during generating onboarding instructions.", e);
      }
    }
    return Optional.absent();
  }

  public abstract ModifiableClass getModifiableClass(String classToModify, ClassType classType) throws OnboardException;

  @Override
  public List<CodeChange> getCodeChangeDirections() {
    try {
      // The example activity text is paired with named injection offsets read from the locations
      // resource and treated as an Activity class.
      final ModifiableExampleClass modifiableExampleClass = new ModifiableExampleClass(OnboardingConstants.JAVA_MAIN_ACTIVITY_NAME,
          OnboardingExample.ACTIVITY.get(),
          getLocationsOfCodeInjections(),
          ClassType.Activity);

      final Expression<Void> changeExpression = getChanges(_kit, _kitAccount);
      changeExpression.apply(EnvironmentFactory.createEnvironment(modifiableExampleClass));

      return Collections.singletonList(modifiableExampleClass.getCodeChange());
    } catch (IOException e) {
      DeveloperTools.logW("Crashlytics could not parse the locations file.", null);
    } catch (OnboardException e) {
      DeveloperTools.logW("Crashlytics could not create injections into the example document.", null);
    }

    // Either caught failure falls back to one empty change titled with the main activity name, so
    // these failures still yield a single-element list.
    return Collections.singletonList(CodeChange.createEmptyChange(OnboardingConstants.JAVA_MAIN_ACTIVITY_NAME));
  }

  /**
   * Parses the locations text as Java properties and turns each value into an Integer, so a line
   * key=120 maps key to 120; a repeated key keeps its last value, and a value that is not a whole
   * number throws NumberFormatException.
   */
  public Map<String, Integer> getLocationsOfCodeInjections() throws IOException {
    final String activityLocationContents = OnboardingExample.ACTIVITY_LOCATIONS.get();

    final Properties locationProperties = new Properties();
    locationProperties.load(new StringReader(activityLocationContents));

    final Map<String, Integer> locations = new HashMap<String, Integer>();
    for (Object key : locationProperties.keySet()) {
      locations.put((String) key, Integer.valueOf((String) locationProperties.get(key)));
    }

    return locations;
  }

  /**
   * Static, so the directions path and the per-class path build the kit's transform the same way
   * from the kit and its optional account.
   */
  public static Expression<Void> getChanges(Kit kitDeclaration, Optional<KitAccount> kitAccount) {
    return KitClassTransformFactory.create(kitDeclaration, kitAccount);
  }
}
