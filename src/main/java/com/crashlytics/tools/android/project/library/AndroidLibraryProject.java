/*
 * Holds the fixed set of files and folders that make up one generated library project; each is
 * passed in once, and each getter returns its field unchanged. The target platform is the only
 * computed value. It is parsed from the properties file on every call rather than cached, so it
 * follows the file's current contents and can throw an IOException.
 */
package com.crashlytics.tools.android.project.library;

import java.io.File;
import java.io.IOException;

/**
 * The folders and files of an Ant library project that {@link ProjectBuilder} makes for a kit.
 */
class AndroidLibraryProject {
  private final File _projectDir;
  private final File _projectPropsFile;
  private final File _classesFile;
  private final File _libsFolder;
  private final File _srcFolder;
  private final File _androidManifestFile;
  private final File _jniFolder;
  private final File _antBuildFile;

  AndroidLibraryProject(File projectDir, File projectPropsFile, File classesFile, File libsFolder,
      File srcFolder, File androidManifestFile, File jniFolder, File antBuildFile) {
    _projectDir = projectDir;
    _projectPropsFile = projectPropsFile;
    _classesFile = classesFile;
    _libsFolder = libsFolder;
    _srcFolder = srcFolder;
    _androidManifestFile = androidManifestFile;
    _jniFolder = jniFolder;
    _antBuildFile = antBuildFile;
  }

  File getProjectDir() {
    return _projectDir;
  }

  File getPropertiesFile() {
    return _projectPropsFile;
  }

  File getClassesFile() {
    return _classesFile;
  }

  File getLibsFolder() {
    return _libsFolder;
  }

  File getSrcFolder() {
    return _srcFolder;
  }

  File getJniFolder() {
    return _jniFolder;
  }

  File getAntBuildFile() {
    return _antBuildFile;
  }

  File getAndroidManifest() {
    return _androidManifestFile;
  }

  /**
   * The API level of the target in project.properties; -1 when it names none.
   */
  int getTargetPlatform() throws IOException {
    // A new read and parse of the properties file happens on each call, so a caller needing the
    // value several times pays for each read.
    return ProjectProperties.getKitProperties(_projectPropsFile).getTargetPlatform();
  }
}
