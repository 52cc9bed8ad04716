/*
 * Holds an in-memory view of one named property set in three layers: the properties loaded from
 * storage, a separate set of edits, and a set of removed keys. Reads check removals first, then
 * edits, then originals, so a removal hides an original value and a later put brings the key back.
 * Writes never touch the original properties, and the edits and removed keys are exposed so a
 * storage layer can merge them into what is persisted. Each typed getter and putter goes through
 * the string form.
 */
package com.crashlytics.api.storage.preferences;

import com.crashlytics.reloc.com.google.common.base.Function;
import com.crashlytics.reloc.com.google.common.base.Objects;
import com.crashlytics.reloc.com.google.common.base.Optional;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Default {@link Preferences} implementation.
 */
class DefaultPreferences implements Preferences {

  private final String _name;
  /**
   * Kept by reference, so later changes to the passed object show through reads.
   */
  private final Properties _originalProperties;
  private final Properties _editedProperties;
  /**
   * remove and putString take a key out of one of these two collections whenever they add it to
   * the other.
   */
  private final Set<String> _deletedKeys;

  public DefaultPreferences(String name, Properties properties) {
    _name = name;
    _originalProperties = properties;
    _editedProperties = new Properties();
    _deletedKeys = new HashSet<String>();
  }

  @Override
  public String getName() {
    return _name;
  }

  @Override
  public Properties getOriginalProperties() {
    return _originalProperties;
  }

  @Override
  public Properties getEditedProperties() {
    return _editedProperties;
  }

  @Override
  public Set<String> getRemovedPropertyKeys() {
    return _deletedKeys;
  }

  @Override
  public void remove(String key) {
    // Clearing the pending edit as well leaves the key recorded only as removed.
    _deletedKeys.add(key);
    _editedProperties.remove(key);
  }

  @Override
  public Optional<String> getString(String key) {
    // Checked first, so a removed key reads absent even when the original properties hold it.
    if (_deletedKeys.contains(key)) {
      return Optional.absent();
    }
    if (_editedProperties.containsKey(key)) {
      // getProperty returns null when the value under the key is not a String, hence fromNullable.
      return Optional.fromNullable(_editedProperties.getProperty(key));
    }
    return Optional.fromNullable(_originalProperties.getProperty(key));
  }

  @Override
  public String getString(String key, String defaultValue) {
    return getString(key).or(defaultValue);
  }

  @Override
  public void putString(String key, String value) {
    _editedProperties.setProperty(key, value);
    // Un-removing lets the new value be seen: remove("a") then putString("a","1") makes
    // getString("a") return "1".
    _deletedKeys.remove(key);
  }

  @Override
  public Optional<Boolean> getBoolean(String key) {
    // parseBoolean never throws, and anything other than a case-insensitive "true" reads as false,
    // so "yes" gives false.
    return getString(key).transform(new Function<String, Boolean>() {
      @Override
      public Boolean apply(String input) {
        return Boolean.parseBoolean(input);
      }
    });
  }

  @Override
  public boolean getBoolean(String key, boolean defaultValue) {
    return getBoolean(key).or(defaultValue);
  }

  @Override
  public void putBoolean(String key, boolean value) {
    putString(key, Boolean.toString(value));
  }

  @Override
  public Optional<Integer> getInt(String key) {
    return getString(key).transform(new Function<String, Integer>() {
      @Override
      public Integer apply(String input) {
        // parseInt throws NumberFormatException on text such as "abc", and it escapes both getInt
        // overloads because the default only replaces an absent value; the long, double and float
        // getters behave the same way.
        return Integer.parseInt(input);
      }
    });
  }

  @Override
  public int getInt(String key, int defaultValue) {
    return getInt(key).or(defaultValue);
  }

  @Override
  public void putInt(String key, int value) {
    putString(key, Integer.toString(value));
  }

  @Override
  public Optional<Long> getLong(String key) {
    return getString(key).transform(new Function<String, Long>() {
      @Override
      public Long apply(String input) {
        return Long.parseLong(input);
      }
    });
  }

  @Override
  public long getLong(String key, long defaultValue) {
    return getLong(key).or(defaultValue);
  }

  @Override
  public void putLong(String key, long value) {
    putString(key, Long.toString(value));
  }

  @Override
  public Optional<Double> getDouble(String key) {
    return getString(key).transform(new Function<String, Double>() {
      @Override
      public Double apply(String input) {
        return Double.parseDouble(input);
      }
    });
  }

  @Override
  public double getDouble(String key, double defaultValue) {
    return getDouble(key).or(defaultValue);
  }

  @Override
  public void putDouble(String key, double value) {
    putString(key, Double.toString(value));
  }

  @Override
  public Optional<Float> getFloat(String key) {
    return getString(key).transform(new Function<String, Float>() {
      @Override
      public Float apply(String input) {
        return Float.parseFloat(input);
      }
    });
  }

  @Override
  public float getFloat(String key, float defaultValue) {
    return getFloat(key).or(defaultValue);
  }

  @Override
  public void putFloat(String key, float value) {
    putString(key, Float.toString(value));
  }

  @Override
  public String toString() {
    return Objects.toStringHelper(this)
        .add("originalProperties", _originalProperties)
        .add("editedProperties", _editedProperties)
        .add("deletedKeys", _deletedKeys)
        .toString();
  }
}
