package com.crashlytics.tools.android.onboard;

import com.crashlytics.reloc.com.google.common.base.Function;
import com.crashlytics.reloc.com.google.common.base.Predicate;
import com.crashlytics.reloc.com.google.common.collect.FluentIterable;
import com.crashlytics.reloc.com.google.common.collect.ImmutableList;

/**
 * Kits offered together, one tab each; onboarding a tab onboards the kits marked ONBOARD.
 */
public class KitGroup {

  public static class Descriptor {
    public enum OnboardDirective { ONBOARD, DO_NOT_ONBOARD }

    private final Kit _kit;
    private final OnboardDirective _directive;

    /** The tab name is only shown by a user interface. */
    public Descriptor(Kit kit, String tabName, OnboardDirective directive) {
      // The tab name is not kept.
      _kit = kit;
      _directive = directive;
    }
  }

  private final ImmutableList<Descriptor> _descriptors;

  /** The switch text is only shown by a user interface. */
  public KitGroup(String switchText, Descriptor... descriptors) {
    // The descriptors are copied, so later changes to the passed array do not reach the group.
    // Guava's copyOf throws NullPointerException on a null descriptor.
    _descriptors = ImmutableList.copyOf(descriptors);
  }

  /**
   * This is a lazy view in descriptor order, evaluated afresh on each iteration.
   */
  public Iterable<Kit> kits() {
    return FluentIterable.from(_descriptors).transform(new Function<Descriptor, Kit>() {
      @Override public Kit apply(Descriptor input) {
        return input._kit;
      }
    });
  }

  /**
   * This keeps descriptor order and skips the kits marked DO_NOT_ONBOARD.
   */
  public Iterable<Kit> onboardableKits() {
    return FluentIterable.from(_descriptors).filter(new Predicate<Descriptor>() {
      @Override public boolean apply(Descriptor input) {
        return input._directive == Descriptor.OnboardDirective.ONBOARD;
      }
    }).transform(new Function<Descriptor, Kit>() {
      @Override public Kit apply(Descriptor input) {
        return input._kit;
      }
    });
  }
}
