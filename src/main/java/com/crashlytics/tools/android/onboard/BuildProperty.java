/*
 * Describes one build setting as a name, value, type, description and configurable flag, with
 * helpers for building sets of them. Identity rests on the name alone: equals and hashCode ignore
 * value, type and the other fields, so a set holds at most one property per name.
 */
package com.crashlytics.tools.android.onboard;

import com.crashlytics.reloc.com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

public class BuildProperty {

  public final String name;
  public final String value;
  public final Type type;
  public final String description;
  public final boolean isConfigurable;

  public enum Type {
    PATH,
    TOGGLE
  }

  public static Set<BuildProperty> none() {
    return Collections.emptySet();
  }

  /**
   * Keeps argument order; a later argument whose name matches an earlier one is not added, so
   * of(a1, a2) with equal names keeps a1 and its value.
   */
  public static Set<BuildProperty> of(BuildProperty... properties) {
    return Sets.newLinkedHashSet(Arrays.asList(properties));
  }

  public BuildProperty(BuildProperty buildProperty) {
    this(buildProperty.name, buildProperty.value, buildProperty.description, buildProperty.type, buildProperty.isConfigurable);
  }

  public BuildProperty(String name, String value, String description, Type type, boolean isConfigurable) {
    this.name = name;
    this.value = value;
    this.description = description;
    this.type = type;
    this.isConfigurable = isConfigurable;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    BuildProperty that = (BuildProperty) o;

    if (!name.equals(that.name)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }
}
