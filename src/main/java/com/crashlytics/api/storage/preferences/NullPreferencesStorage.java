/*
 * Used when no storage directory is usable: loads return empty preference sets that still hold
 * edits in memory, and commits discard them. Each load builds a fresh DefaultPreferences, so
 * nothing carries between loads, and every returned future is already complete.
 */
package com.crashlytics.api.storage.preferences;

import com.crashlytics.reloc.com.google.common.util.concurrent.Futures;
import com.crashlytics.reloc.com.google.common.util.concurrent.ListenableFuture;

import java.util.Properties;
import java.util.concurrent.ExecutionException;

class NullPreferencesStorage implements PreferencesStorage {

  @Override
  public ListenableFuture<Preferences> loadPreferencesNamed(String name) {
    Preferences p = new DefaultPreferences(name, new Properties());
    return Futures.immediateFuture(p);
  }

  @Override
  public Preferences blockingLoadPreferencesNamed(String name) throws ExecutionException, InterruptedException {
    return new DefaultPreferences(name, new Properties());
  }

  @Override
  public ListenableFuture<Void> commitPreferences(Preferences preferences, String comments) {
    return Futures.immediateFuture(null);
  }

  @Override
  public void blockingCommitPreferences(Preferences preferences, String comments) throws ExecutionException, InterruptedException {
    // No-op
  }
}
