/*
 * Loads and commits named Preferences, offering each operation both as a future and as a blocking
 * call that waits for the same work.
 */
package com.crashlytics.api.storage.preferences;

import com.crashlytics.reloc.com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;

/**
 * Stores arbitrary collections of key-values.
 */
public interface PreferencesStorage {
  ListenableFuture<Preferences> loadPreferencesNamed(String name);

  Preferences blockingLoadPreferencesNamed(String name) throws ExecutionException, InterruptedException;

  ListenableFuture<Void> commitPreferences(Preferences preferences, String comments);

  void blockingCommitPreferences(Preferences preferences, String comments) throws ExecutionException, InterruptedException;
}
