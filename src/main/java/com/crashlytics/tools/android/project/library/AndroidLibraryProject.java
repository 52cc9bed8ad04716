// SKELETON: placeholder until the real class is written
package com.crashlytics.tools.android.project.library;

import java.io.File;
import java.io.IOException;

class AndroidLibraryProject {
  AndroidLibraryProject(File projectDir, File projectPropsFile, File classesFile, File libsFolder, File srcFolder, File androidManifestFile, File jniFolder, File antBuildFile) { }
  File getProjectDir() { throw new UnsupportedOperationException(); }
  File getPropertiesFile() { throw new UnsupportedOperationException(); }
  File getClassesFile() { throw new UnsupportedOperationException(); }
  File getLibsfolder() { throw new UnsupportedOperationException(); }
  File getSrcFolder() { throw new UnsupportedOperationException(); }
  File getJniFolder() { throw new UnsupportedOperationException(); }
  File getAntBuildFile() { throw new UnsupportedOperationException(); }
  File getAndroidManifest() { throw new UnsupportedOperationException(); }
  int getTargetPlatform() throws IOException { throw new UnsupportedOperationException(); }
}
