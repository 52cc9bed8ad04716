/*
 * Picks file-backed preference storage for a directory, falling back to in-memory storage that
 * never persists when the directory is neither present nor creatable.
 */
package com.crashlytics.api.storage.preferences;

import com.crashlytics.tools.android.DeveloperTools;

import java.io.File;
import java.io.IOException;

public class PreferencesStorageFactory {
  public static PreferencesStorage createPreferencesStorageFor(File storageDir) {
    PreferencesStorage storage;
    try {
      storage = new FilesPreferencesStorage(storageDir);
    } catch (IOException e) {
      DeveloperTools.logE("Falling back to NullPreferencesStorage.", e);
      storage = new NullPreferencesStorage();
    }
    return storage;
  }
}
