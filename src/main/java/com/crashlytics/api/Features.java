/*
 * Tracks which kit identifiers are enabled; JSON field sdk_kits maps to the set.
 */
package com.crashlytics.api;

import com.crashlytics.reloc.com.google.common.collect.Sets;
import com.crashlytics.reloc.com.google.gson.annotations.SerializedName;

import java.util.Set;

public final class Features
{
  @SerializedName("sdk_kits")
  private final Set<String> _kitsEnabled = Sets.newHashSet();

  /**
   * Exact, case-sensitive lookup; an identifier never added returns false.
   */
  public boolean hasKitsEnabled(String identifier) {
    return this._kitsEnabled.contains(identifier);
  }

  /**
   * A duplicate add leaves the set unchanged.
   */
  public void enableKitsForOrganization(String identifier) {
    this._kitsEnabled.add(identifier);
  }

  public static abstract interface Parser
  {
    public abstract <T> Features parse(T source);
  }
}
