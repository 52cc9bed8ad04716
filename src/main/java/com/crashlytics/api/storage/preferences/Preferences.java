/*
 * Contract for one named set of key-value settings that are read and edited in memory. Each type
 * has a getter returning absent, a getter taking a default, and a putter. It also exposes the
 * original values, pending edits and removed keys, so a PreferencesStorage commit can merge the
 * changes into storage.
 */
package com.crashlytics.api.storage.preferences;

import com.crashlytics.reloc.com.google.common.base.Optional;

import java.util.Properties;
import java.util.Set;

public interface Preferences {
  String getName();
  Properties getOriginalProperties();
  Properties getEditedProperties();
  Set<String> getRemovedPropertyKeys();

  void remove(String key);

  Optional<String> getString(String key);
  String getString(String key, String defaultValue);
  void putString(String key, String value);

  Optional<Boolean> getBoolean(String key);
  boolean getBoolean(String key, boolean defaultValue);
  void putBoolean(String key, boolean value);

  Optional<Integer> getInt(String key);
  int getInt(String key, int defaultValue);
  void putInt(String key, int value);

  Optional<Long> getLong(String key);
  long getLong(String key, long defaultValue);
  void putLong(String key, long value);

  Optional<Double> getDouble(String key);
  double getDouble(String key, double defaultValue);
  void putDouble(String key, double value);

  Optional<Float> getFloat(String key);
  float getFloat(String key, float defaultValue);
  void putFloat(String key, float value);
}
