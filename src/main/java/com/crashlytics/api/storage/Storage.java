package com.crashlytics.api.storage;

import com.crashlytics.reloc.com.google.common.base.Optional;

import java.io.IOException;

/**
 * This provides simple storage utilities.
 * @param <T> The type being stored.
 */
public interface Storage<T> {
  /**
   * Commits data to storage
   *
   * @param data The object you're committing.
   */
  public void put(T data) throws IOException;

  /**
   * Fetches data from storage if possible. If nothing is possible, returns Optional.absent().
   */
  public Optional<T> get();

  /**
   * Wipes the stored object, if present
   */
  public boolean purge();

  /**
   * The file which contains this data.
   */
  public String filename();
}
