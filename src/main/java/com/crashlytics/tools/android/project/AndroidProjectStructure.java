/*
 * Holds ten locations for one project, set once in the constructor and read back through one
 * getter each. The constructor only stores what it is given, with no checks and no disk access,
 * and each getter returns the stored object itself.
 */
package com.crashlytics.tools.android.project;

import com.crashlytics.reloc.com.google.common.base.Optional;

import java.io.File;
import java.util.List;

/**
 * Where a project's parts lie, as StandardAndroidProjectFactory finds them.
 */
public class AndroidProjectStructure {

  private final File _projectRootDir;
  private final File _manifestFile;
  /**
   * The caller's list is kept, not copied, so later changes to it show through
   * getOutputManifestFiles.
   */
  private final List<File> _outputManifestFiles;
  private final File _resourceDir;
  private final File _assetsDir;
  private final File _projectDataPath;
  private final File _propertyFile;
  /**
   * The only location typed as Optional, so a project can lack a base manifest.
   */
  private final Optional<File> _baseManifestFile;
  private final File _ndkOutDir;
  private final File _ndkLibsOutDir;

  /**
   * Arguments are stored as passed, and most are of type File, so swapping two of them still
   * compiles; keep this order in sync with the callers.
   */
  public AndroidProjectStructure(File projectRootDir, File manifestFile, List<File> outputManifestFiles,
      File resourceDir, File assetsDir, File projectDataPath, File propertyFile, Optional<File> baseManifestFile,
      File ndkOutDir, File ndkLibsOutDir) {
    _projectRootDir = projectRootDir;
    _manifestFile = manifestFile;
    _outputManifestFiles = outputManifestFiles;
    _resourceDir = resourceDir;
    _assetsDir = assetsDir;
    _projectDataPath = projectDataPath;
    _propertyFile = propertyFile;
    _baseManifestFile = baseManifestFile;
    _ndkOutDir = ndkOutDir;
    _ndkLibsOutDir = ndkLibsOutDir;
  }

  public File getProjectRootDir() {
    return _projectRootDir;
  }

  public File getManifestFile() {
    return _manifestFile;
  }

  public List<File> getOutputManifestFiles() {
    return _outputManifestFiles;
  }

  public File getResourceDir() {
    return _resourceDir;
  }

  public File getAssetsDir() {
    return _assetsDir;
  }

  public File getProjectDataPath() {
    return _projectDataPath;
  }

  public File getPropertyFile() {
    return _propertyFile;
  }

  public Optional<File> getBaseManifestFile() {
    return _baseManifestFile;
  }

  public File getNdkOutDir() {
    return _ndkOutDir;
  }

  public File getNdkLibsOutDir() {
    return _ndkLibsOutDir;
  }
}
