package com.crashlytics.tools.android.onboard.kits;

import com.crashlytics.reloc.com.google.common.base.Function;
import com.crashlytics.reloc.com.google.common.collect.Iterables;
import com.crashlytics.reloc.com.google.common.collect.Lists;
import com.crashlytics.reloc.com.google.common.collect.Sets;
import com.crashlytics.tools.android.onboard.BuildProperty;
import com.crashlytics.tools.android.onboard.FabricKitInitialization;
import com.crashlytics.tools.android.onboard.Kit;
import com.crashlytics.tools.android.onboard.KitGroup;
import com.crashlytics.tools.android.onboard.KitInitialization;
import com.crashlytics.tools.android.onboard.OnboardingConstants;
import com.crashlytics.tools.android.onboard.dsl.NestedMethodInvocation;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class KitUtils {


  /**
   * Returns the fully qualified imports required for a particular {@code kit}.
   */
  public static List<String> importsForKit(Kit kit) {
    // The Fabric import is always first. Entries are not deduplicated, so both kit classes are
    // added even if they are the same.
    List<String> imports = Lists.newArrayList();
    imports.add("io.fabric.sdk.android.Fabric");

    if (kit.getFabricKitInitialization().isPresent()) {
      imports.add(kit.getFabricKitInitialization().get().getKitClass().getFullyQualifiedClassName());
    }
    if (kit.getKitInitialization().isPresent()) {
      imports.add(kit.getKitInitialization().get().getKitClass().getFullyQualifiedClassName());
    }

    if (kit.isSameArtifact(OnboardingConstants.TWITTER_KIT)) {
      imports.add("com.twitter.sdk.android.core.TwitterAuthConfig");
    }

    if (kit.isSameArtifact(OnboardingConstants.CRASHLYTICS_NDK_KIT)) {
      imports.add(
          OnboardingConstants.CRASHLYTICS_KIT.getFabricKitInitialization().get().getKitClass().getFullyQualifiedClassName()
      );
    }

    return imports;
  }

  /**
   * Creates the set of constructor args for a Fabric Kit.
   */
  public static String createConstructorArg(Kit kit) {
    // An empty string stands for "no Fabric kit initialization". createDefaultInjections compares
    // against "" to decide whether to add a parameter.
    if (!kit.getFabricKitInitialization().isPresent()) {
      return "";
    }

    FabricKitInitialization fabricKitInitialization = kit.getFabricKitInitialization().get();
    // For example, class "Foo" with no args gives "new Foo()", and with args "a, b" it gives "new
    // Foo(a, b)".
    return String.format("new %s(%s)",
        fabricKitInitialization.getKitClass().getClassName(),
        fabricKitInitialization.getArgs().or(""));
  }

  /**
   * Creates a method invocation string with the given parameters.
   */
  public static String createMethodInvocation(NestedMethodInvocation method, List<String> parameters) {
    // The text starts as "Foo.bar();", and each parameter is inserted just before ");". For
    // example, ["this", "x"] gives "Foo.bar(this, x);", and an empty list leaves "Foo.bar();".
    StringBuilder methodInvocation = new StringBuilder(method.className);
    methodInvocation.append(".")
        .append(method.methodName)
        .append("();");

    Iterator<String> paramIterator = parameters.iterator();
    while (paramIterator.hasNext()) {
      String param = paramIterator.next();
      // Only parameters followed by another get a trailing ", ", so the last one closes cleanly.
      if (paramIterator.hasNext()) {
        param += ", ";
      }
      methodInvocation.insert(methodInvocation.length() - 2, param);
    }

    return methodInvocation.toString();
  }

  /**
   * If this kit is actually part of a group of kits, returns all kits in the group. Otherwise
   * just returns kit.
   */
  public static Iterable<Kit> getKitsFromKitGroup(Kit kit) {
    // When the kit has no group, a single-element list holding only the kit is returned.
    return kit.getKitGroup().transform(new Function<KitGroup, Iterable<Kit>>() {
      @Override public Iterable<Kit> apply(KitGroup input) {
        return input.kits();
      }
    }).or(Collections.singletonList(kit));
  }

  /**
   * If this kit is actually part of a group of kits, returns all onboardable kits in the group.
   * Otherwise just returns kit.
   */
  public static Iterable<Kit> getOnboardableKitsFromKitGroup(Kit kit) {
    return kit.getKitGroup().transform(new Function<KitGroup, Iterable<Kit>>() {
      @Override public Iterable<Kit> apply(KitGroup input) {
        return input.onboardableKits();
      }
    }).or(Collections.singletonList(kit));
  }

  /** Returns all of the unique build properties for the provided {@code kits}. */
  public static Set<BuildProperty> collectBuildProperties(Iterable<Kit> kits) {
    Iterable<Set<BuildProperty>> buildPropertySets = Iterables.transform(kits, new Function<Kit, Set<BuildProperty>>() {
      @Override public Set<BuildProperty> apply(Kit input) {
        return input.getBuildProperties();
      }
    });

    // The linked set drops duplicate properties across kits and keeps them in first-seen order.
    return Sets.newLinkedHashSet(Iterables.concat(buildPropertySets));
  }
}
