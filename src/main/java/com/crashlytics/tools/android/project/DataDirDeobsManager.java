/*
 * Caches mapping files in a "deobs" folder under the project's data directory, one zip per build
 * id with a properties file of upload fields beside it. A store reads the current build id, zips
 * the mapping file under that id and then writes the metadata. Listing returns only the zips,
 * sorted by name. The folder for sent files is another fixed folder beside the cache.
 */
package com.crashlytics.tools.android.project;

import com.crashlytics.reloc.com.google.common.io.Files;
import com.crashlytics.tools.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Caches mapping files in the project's data directory: "deobs/&lt;buildId&gt;.zip" holds the
 * mapping file, "deobs/&lt;buildId&gt;.meta" its fields. Sent files go to "deobs-sent".
 */
public class DataDirDeobsManager implements DeobfuscationManager {
  /**
   * The cache is listed by this suffix, so the metadata files beside the zips are never returned
   * as mapping files.
   */
  private static final String ZIP_SUFFIX = ".zip";
  private static final String META_SUFFIX = ".meta";

  private final AndroidProject _project;
  private final BuildIdReader _buildIdReader;

  /**
   * The build id is read when a file is stored, since a new one may be written after this is built.
   */
  public DataDirDeobsManager(AndroidProject project, BuildIdReader buildIdReader) {
    _project = project;
    _buildIdReader = buildIdReader;
  }

  /**
   * Built again on each call, so a change to the project's data directory is picked up.
   */
  private File getCacheDirectory() {
    return new File(_project.getDataDirectory(), "deobs");
  }

  @Override
  public void storeDeobfuscationFile(File mappingFile, String obfuscator, String obfuscatorVersion)
      throws IOException {
    final String buildId = _buildIdReader.getBuildId();
    // Without a build id there is no file name to store under, so storing fails rather than
    // writing an unnamed file.
    if (buildId == null) {
      throw new IOException("Crashlytics found no build id to store the mapping file " + mappingFile + " under.");
    }
    final File cacheDir = getCacheDirectory();
    // Makes sure the cache folder exists before the zip is opened in it.
    FileUtils.verifyDirectory(cacheDir);

    // An earlier zip for the same build id is overwritten.
    final ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(cacheDir, buildId + ZIP_SUFFIX)));
    try {
      // The single entry keeps the mapping file's own name, not the build id.
      zip.putNextEntry(new ZipEntry(mappingFile.getName()));
      Files.copy(mappingFile, zip);
      zip.closeEntry();
    } finally {
      zip.close();
    }
    // Written only after the zip has closed, so a failed copy leaves no metadata for it.
    new DeobsMetadata(buildId, obfuscator, obfuscatorVersion, _project).save(new File(cacheDir, buildId + META_SUFFIX));
  }

  @Override
  public boolean hasCachedDeobfuscationFiles() {
    return !getDeobfuscationFiles().isEmpty();
  }

  @Override
  public List<File> getDeobfuscationFiles() {
    final List<File> zips = new ArrayList<File>();
    // listFiles gives null when the folder does not exist yet, and the method then returns an
    // empty list.
    final File[] files = getCacheDirectory().listFiles();
    if (files != null) {
      Arrays.sort(files);
      for (File file : files) {
        if (file.getName().endsWith(ZIP_SUFFIX)) {
          zips.add(file);
        }
      }
    }
    return zips;
  }

  @Override
  public File getDeobfuscationStorageDirectory() {
    return new File(_project.getDataDirectory(), "deobs-sent");
  }
}
