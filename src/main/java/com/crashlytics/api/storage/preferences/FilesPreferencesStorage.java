/*
 * Persists each named preference set as a .properties file in one directory, running every load
 * and commit as a task on an executor. With the default single-thread executor, tasks run one at a
 * time in submission order. A load creates an empty file when none exists. A commit rereads the
 * current file, passes it with the pending edits and removed keys to PropertiesUtils.resolveEdits,
 * and writes the result back.
 */
package com.crashlytics.api.storage.preferences;

import com.crashlytics.reloc.com.google.common.util.concurrent.ListenableFuture;
import com.crashlytics.reloc.com.google.common.util.concurrent.ListeningExecutorService;
import com.crashlytics.reloc.com.google.common.util.concurrent.MoreExecutors;
import com.crashlytics.tools.utils.PropertiesUtils;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

class FilesPreferencesStorage implements PreferencesStorage {

  private final ListeningExecutorService _executor;
  private final File _storageDir;

  public FilesPreferencesStorage(File storageDir) throws IOException {
    this(MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor()), storageDir);
  }

  FilesPreferencesStorage(ListeningExecutorService executor, File storageDir) throws IOException {
    _executor = executor;
    _storageDir = storageDir;
    // This passes when the directory exists or can be created, while a path naming a plain file
    // fails both checks and throws.
    if (!_storageDir.isDirectory() && !_storageDir.mkdirs()) {
      throw new IOException("Unable to initialize FilesPreferencesStorage for storage dir: " + storageDir.getAbsolutePath());
    }
  }

  @Override
  public ListenableFuture<Preferences> loadPreferencesNamed(final String name) {
    return _executor.submit(new Callable<Preferences>() {
      @Override
      public Preferences call() throws Exception {
        File f = getStorageFileForPropertiesNamed(name);
        // Creates an empty file if one is absent so the read has something to open, and returns
        // false without error if it already exists.
        f.createNewFile();
        return new DefaultPreferences(name, PropertiesUtils.read(f));
      }
    });
  }

  @Override
  public Preferences blockingLoadPreferencesNamed(String name) throws ExecutionException, InterruptedException {
    // Blocks until the task finishes, and failures inside the task surface as ExecutionException.
    return loadPreferencesNamed(name).get();
  }

  @Override
  public ListenableFuture<Void> commitPreferences(final Preferences preferences, final String comments) {
    return _executor.submit(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        File storageFile = getStorageFileForPropertiesNamed(preferences.getName());
        // Reading at commit time rather than using the loaded originals picks up anything written
        // to the file since the load.
        Properties existing = PropertiesUtils.read(storageFile);
        Properties edits = PropertiesUtils.resolveEdits(existing,
            preferences.getEditedProperties(),
            preferences.getRemovedPropertyKeys());
        PropertiesUtils.write(storageFile, edits, comments);
        return null;
      }
    });
  }

  @Override
  public void blockingCommitPreferences(Preferences preferences, String comments) throws ExecutionException, InterruptedException {
    commitPreferences(preferences, comments).get();
  }

  private File getStorageFileForPropertiesNamed(String name) {
    // For example, the name "settings" maps to settings.properties in the storage directory.
    return new File(_storageDir, name + ".properties");
  }
}
