// SKELETON: placeholder until the real class is written
package com.crashlytics.tools.android.project.library;

import com.crashlytics.tools.utils.Callback;
import com.crashlytics.tools.utils.Progress;

public interface LibraryFactory {
  boolean buildProjects(AndroidLibraryGraph graph, boolean forceCreation, Callback<Progress> progressCallback);
}
