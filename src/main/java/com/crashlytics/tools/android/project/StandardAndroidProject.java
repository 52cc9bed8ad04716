/*
 * Holds the resolved locations and identity of one Android project: root, manifest files,
 * properties file, resources, assets, NDK output directories, API key, build secret, package name
 * and application name. The static helpers compute standard paths from a project or resource
 * directory and need no instance. An instance keeps whatever the constructor is given. Its only
 * mutable state is _hasVerified, which lets getDataDirectory create the data directory on its
 * first successful call and skip that check afterwards.
 */
package com.crashlytics.tools.android.project;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.tools.android.DeveloperTools;
import com.crashlytics.tools.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class StandardAndroidProject implements AndroidProject {
    public static final String STANDARD_TYPE = "STANDARD_PROJECT";

    private final File _dataPath;
    /**
     * Parsed manifest. getLauncherIcon asks it on each call, while getIcon returns the separate
     * _launcherIcon passed to the constructor, so the two results may differ.
     */
    private final ManifestData _manifestData;
    private final File _manifestFile;
    private final List<File> _outputManifestFiles;
    private final File _rootPath;
    /**
     * Returned by getPropertiesPath; GradleBuildHandler.create points its FabricPropertiesBuilder
     * at this file.
     */
    private final File _propertyFilePath;
    private final File _resourceFile;
    private final File _assetsDir;
    private final String _projectType;
    private final String _buildSecret;
    /**
     * Set once the data directory has been verified.
     */
    private boolean _hasVerified = false;
    private final String _apiKey;
    private final String _packageName;
    private final String _applicationName;
    private final File _launcherIcon;
    private final File _ndkOutDir;
    private final File _ndkLibsOutDir;
    private final File _valuesDir;
    private final Optional<String> _basePackageName;
    private final Optional<String> _twitterId;

    /**
     * The properties file used to be "crashlytics.properties". Now it is
     * "fabric.properties". The legacy crashlytics.properties is returned
     * if it exists and fabric.properties does not.
     */
    public static File getPropertiesLoc(File projLoc) {
        final File fabricPropFile = new File(projLoc, "fabric.properties");
        final File crashlyticsPropFile = new File(projLoc, "crashlytics.properties");

        // Cases: if only crashlytics.properties exists, that file is returned. If both exist, only
        // fabric.properties exists, or neither exists, fabric.properties is returned, and that
        // file may not exist yet.
        if (!fabricPropFile.exists() && crashlyticsPropFile.exists()) {
            return crashlyticsPropFile;
        }

        return fabricPropFile;
    }

    public static File getDataDirectory(final File projectRootDirectory) {
        // Named by FileUtils.getIdentifier of the project root under
        // DeveloperTools.CRASHLYTICS_PROJECTS_ROOT; the directory is not created here.
        return new File(DeveloperTools.CRASHLYTICS_PROJECTS_ROOT, FileUtils.getIdentifier(projectRootDirectory));
    }

    public static File getValuesDirectory(File projectResDirectory) {
        // A path that does not exist fails this check too. The returned values directory itself is
        // neither checked nor created.
        if (!projectResDirectory.isDirectory()) {
            throw new IllegalArgumentException("Invalid resource path: " + projectResDirectory.getAbsolutePath());
        }

        return new File(projectResDirectory, "values");
    }

    public static File getStringResourceLoc(File projectValuesDirectory) {
        // Only builds the path inside the given values directory; nothing is read or created.
        return new File(projectValuesDirectory, "com_crashlytics_export_strings.xml");
    }

    public StandardAndroidProject(File projectPath,
                                  File manifestFile,
                                  List<File> outputManifestFiles,
                                  File projectDataPath,
                                  File propertyFilePath,
                                  File resourceFile,
                                  File valuesDir,
                                  File assetsDir,
                                  ManifestData data,
                                  String projectType,
                                  String buildSecret,
                                  String apiKey,
                                  String packageName,
                                  String applicationName,
                                  File launcherIcon,
                                  Optional<String> basePackageName,
                                  Optional<String> twitterId,
                                  File ndkOutDir,
                                  File ndkLibsOutDir) {
        // Every argument is stored as passed, without null checks or copies, so the output
        // manifest list stays the caller's own list.
        _manifestFile = manifestFile;
        _manifestData = data;
        _outputManifestFiles = outputManifestFiles;
        _dataPath = projectDataPath;
        _rootPath = projectPath;
        _propertyFilePath = propertyFilePath;
        _resourceFile = resourceFile;
        _valuesDir = valuesDir;
        _assetsDir = assetsDir;
        _projectType = projectType;
        _buildSecret = buildSecret;
        _apiKey = apiKey;
        _packageName = packageName;
        _applicationName = applicationName;
        _launcherIcon = launcherIcon;
        _twitterId = twitterId;
        _basePackageName = basePackageName;
        _ndkOutDir = ndkOutDir;
        _ndkLibsOutDir = ndkLibsOutDir;
    }

    /**
     * Synchronized on this instance. Unlike getDataDirectory, it throws on failure and leaves
     * _hasVerified unchanged.
     */
    protected synchronized void createDataDir() throws IOException {
        FileUtils.verifyDirectory(_dataPath);
    }

    @Override
    public File getManifestFile() {
        return _manifestFile;
    }

    @Override
    public Optional<String> getBasePackageName() {
        return _basePackageName;
    }

    @Override
    public Optional<String> getTwitterId() {
        return _twitterId;
    }

    @Override
    public ManifestData getManifestData() {
        return _manifestData;
    }

    @Override
    public List<File> getOutputManifestFiles() {
        return _outputManifestFiles;
    }

    @Override
    public File getLauncherIcon() {
        // May be null when the manifest data finds no launcher icon.
        return _manifestData.getLauncherIcon();
    }

    @Override
    public File getDataDirectory() {
        // After one successful verification, later calls return the path without touching the file
        // system.
        if (!_hasVerified) {
            try {
                FileUtils.verifyDirectory(_dataPath);
                // Marked verified only once it exists, so a failed creation is tried again on the
                // next call.
                _hasVerified = true;
            } catch (IOException e) {
                // The path is still returned; the failure is logged for the callers that then
                // cannot write there.
                DeveloperTools.logE("Crashlytics could not create its data directory " + _dataPath, e);
            }
        }

        return _dataPath;
    }

    @Override
    public File getResourceFile() {
        return _resourceFile;
    }

    @Override
    public File getRootPath() {
        return _rootPath;
    }

    @Override
    public File getValuesDir() {
        return _valuesDir;
    }

    @Override
    public File getAssetsDir() {
        return _assetsDir;
    }

    @Override
    public String getApiKey() {
        return _apiKey;
    }

    @Override
    public File getPropertiesPath() {
        return _propertyFilePath;
    }

    @Override
    public String getProjectType() {
        return _projectType;
    }

    @Override
    public String getBuildSecret() {
        // Read by GradleBuildHandler.create together with getApiKey to build its
        // BuildSecretMaintainer.
        return _buildSecret;
    }

    @Override
    public String getPackageName() {
        return _packageName;
    }

    @Override
    public String getApplicationName() {
        return _applicationName;
    }

    @Override
    public File getIcon() {
        // The icon handed to the constructor, not the one taken from the manifest data.
        return _launcherIcon;
    }

    @Override
    public File getNdkOutDir() {
        return _ndkOutDir;
    }

    @Override
    public File getNdkLibsOutDir() {
        return _ndkLibsOutDir;
    }

    @Override
    public String toString() {
        // Lists most fields but leaves out the manifest data, output manifest files, values
        // directory, application name and Twitter id. The Optional base package name prints in
        // Optional's own toString form inside the quotes.
        return "StandardAndroidProject{" +
                "dataPath=" + _dataPath +
                ", manifestFile=" + _manifestFile +
                ", rootPath=" + _rootPath +
                ", propertyFilePath=" + _propertyFilePath +
                ", resourceFile=" + _resourceFile +
                ", assetsDir=" + _assetsDir +
                ", projectType='" + _projectType + '\'' +
                ", buildSecret='" + _buildSecret + '\'' +
                ", hasVerified=" + _hasVerified +
                ", apiKey='" + _apiKey + '\'' +
                ", packageName='" + _packageName + '\'' +
                ", basePackageName='" + _basePackageName + '\'' +
                ", launcherIcon=" + _launcherIcon +
                ", ndkOutDir=" + _ndkOutDir +
                ", ndkLibsOutDir=" + _ndkLibsOutDir +
                '}';
    }
}
