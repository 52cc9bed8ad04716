package com.crashlytics.tools.android.project;

import com.crashlytics.reloc.com.google.common.base.Optional;

import java.io.File;
import java.util.List;

/**
 * An Android application project: its files, its manifest data and its keys.
 */
public interface AndroidProject {

  File getManifestFile();

  Optional<String> getBasePackageName();

  Optional<String> getTwitterId();

  ManifestData getManifestData();

  List<File> getOutputManifestFiles();

  File getLauncherIcon();

  /** Where the tool keeps its files for this project, under its own data folder. */
  File getDataDirectory();

  /** The generated resource file that holds the build id. */
  File getResourceFile();

  File getRootPath();

  File getValuesDir();

  File getAssetsDir();

  String getApiKey();

  /** The project's fabric.properties. */
  File getPropertiesPath();

  String getProjectType();

  String getBuildSecret();

  String getPackageName();

  String getApplicationName();

  File getIcon();

  File getNdkOutDir();

  File getNdkLibsOutDir();
}
