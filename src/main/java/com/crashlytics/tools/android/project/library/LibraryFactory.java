package com.crashlytics.tools.android.project.library;

import com.crashlytics.tools.utils.Callback;
import com.crashlytics.tools.utils.Progress;

/**
 * Turns a resolved {@link AndroidLibraryGraph} into library projects beside an app project.
 */
public interface LibraryFactory {
  /**
   * @return whether the projects were made.
   */
  boolean buildProjects(AndroidLibraryGraph graph, boolean forceCreation,
      Callback<Progress> progressCallback);
}
