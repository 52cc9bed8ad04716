/*
 * Builds Ant-style Android library project folders on disk, either from an unpacked AAR archive or
 * as an empty container that only holds jar dependencies. Both public builders first work out the
 * fixed file layout under the project folder, then create libs and src, copy the jar dependencies
 * into libs, write build.xml from a classpath resource, create an empty project.properties and
 * record kit details in kit-version.properties. The last step hands project.properties to
 * ProjectProperties, which sets library mode, the target platform and library references. That
 * file is created before this step because configureLibrary reads it before writing it back.
 */
package com.crashlytics.tools.android.project.library;

import com.crashlytics.reloc.com.google.common.base.Function;
import com.crashlytics.reloc.com.google.common.collect.Iterables;
import com.crashlytics.reloc.com.google.common.io.Files;
import com.crashlytics.reloc.org.apache.commons.io.FileUtils;
import com.crashlytics.tools.android.DeveloperTools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.Collections;
import java.util.Map;
import java.util.zip.ZipFile;

public class ProjectBuilder {

    /**
     * Manifest written by createJarContainerProject: it declares an application with no components
     * under a fixed package, enough for the folder to count as a library project.
     */
    private static final String JAR_CONTAINER_MANIFEST =
            "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
            "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\"\n" +
            "          package=\"android.support.v7.appcompat\">\n" +
            "    <application />\n" +
            "</manifest>\n";

    /**
     * Copies the native-code folder's contents into libs and only then deletes it, so a failed
     * copy leaves the original in place; AARs without a jni folder are skipped.
     */
    private static void moveJniFolder(File jniFolder, File libsFolder) throws IOException {
        if (!jniFolder.exists()) {
            return;
        }

        FileUtils.copyDirectory(jniFolder, libsFolder);
        FileUtils.deleteDirectory(jniFolder);
    }

    public void createAarProject(AndroidLibrary library, File projectDir, int userTargetPlatform,
            Iterable<AndroidLibrary> jarDependencies,
            Iterable<AndroidLibrary> aarDependencies, Map<String, String> projectNames)
            throws IOException {
        AndroidLibraryProject project = createAndroidLibraryProject(projectDir);

        DeveloperTools.logD("Zip File: " + library.file);
        // Every archive entry is extracted into projectDir, and this must happen before the move
        // below, because classes.jar only exists once extracted.
        com.crashlytics.tools.utils.FileUtils.unzipArchive(new ZipFile(library.file), projectDir);

        com.crashlytics.tools.utils.FileUtils.mkdirs(project.getLibsFolder());
        com.crashlytics.tools.utils.FileUtils.mkdirs(project.getSrcFolder());

        // The extracted classes.jar is moved into libs under the library's name, e.g. a library
        // named "kit" ends up as libs/kit-classes.jar.
        File classesInLibs = new File(project.getLibsFolder(), library.name + "-classes.jar");
        Files.move(project.getClassesFile(), classesInLibs);

        moveJniFolder(project.getJniFolder(), project.getLibsFolder());

        moveJars(project.getLibsFolder(), jarDependencies);

        setupAntBuild(project.getAntBuildFile());

        // create a blank properties file
        project.getPropertiesFile().createNewFile();

        File kitInfoFile = new File(projectDir, "kit-version.properties");
        AndroidLibraryProjectInfoParser.writeAarLibraryInfo(kitInfoFile, library);
        DeveloperTools.logD("Wrote project info: " + kitInfoFile.getCanonicalPath());

        // Kit properties use the "../" prefix, so the references written below point at sibling
        // project folders.
        ProjectProperties properties = ProjectProperties.getKitProperties(project.getPropertiesFile());

        // Takes the higher of the two API levels, e.g. a user level of 19 and a project level of
        // 21 gives 21.
        int targetPlatform = Math.max(userTargetPlatform, project.getTargetPlatform());

        // Only the AAR dependencies' names are passed; configureLibrary maps each through
        // projectNames to the folder name used in the reference.
        properties.configureLibrary(Iterables.transform(aarDependencies,
                new Function<AndroidLibrary, String>() {
                    @Override
                    public String apply(AndroidLibrary lib) {
                        return lib.name;
                    }
                }), targetPlatform, projectNames);
    }

    public void createJarContainerProject(File projectDir, int userTargetPlatform,
            Iterable<AndroidLibrary> jarDependencies, Map<String, String> projectNames)
            throws IOException {

        AndroidLibraryProject project = createAndroidLibraryProject(projectDir);

        com.crashlytics.tools.utils.FileUtils.mkdirs(project.getLibsFolder());
        com.crashlytics.tools.utils.FileUtils.mkdirs(project.getSrcFolder());
        // The gen folder is created only here, since a container project has no extracted AAR
        // content.
        com.crashlytics.tools.utils.FileUtils.mkdirs(new File(project.getProjectDir(), "gen"));

        moveJars(project.getLibsFolder(), jarDependencies);

        setupAntBuild(project.getAntBuildFile());

        // create a blank properties file
        project.getPropertiesFile().createNewFile();

        // write an empty shell for the android manifest
        Writer writer = new BufferedWriter(new FileWriter(project.getAndroidManifest()));
        writer.append(JAR_CONTAINER_MANIFEST);
        writer.close();

        // Add empty res folder
        File resFolder = new File(projectDir, "res");
        // The res folder stays empty; the container only carries jars in libs.
        resFolder.mkdirs();

        File kitInfoFile = new File(projectDir, "kit-version.properties");
        // Records the whole group of jars rather than a single library.
        AndroidLibraryProjectInfoParser.writeJarGroupInfo(kitInfoFile, jarDependencies);
        DeveloperTools.logD("Wrote project info: " + kitInfoFile.getCanonicalPath());

        ProjectProperties properties = ProjectProperties.getKitProperties(project.getPropertiesFile());

        int targetPlatform = Math.max(userTargetPlatform, project.getTargetPlatform());

        // An empty list means no library references are added, only the library flag and target.
        properties.configureLibrary(Collections.<String>emptyList(),
                targetPlatform, projectNames);
    }

    /**
     * Only builds File paths under projectDir; nothing is created on disk here.
     */
    private AndroidLibraryProject createAndroidLibraryProject(File projectDir) {
        File projectPropsFile = new File(projectDir, "project.properties");
        File srcFolder = new File(projectDir, "src");
        File jniFolder = new File(projectDir, "jni");
        File antBuildFile = new File(projectDir, "build.xml");
        File libsFolder = new File(projectDir, "libs");
        File androidManifestFile = new File(projectDir, "AndroidManifest.xml");
        File classesFile = new File(projectDir, "classes.jar");

        return new AndroidLibraryProject(projectDir, projectPropsFile, classesFile,
                libsFolder, srcFolder, androidManifestFile, jniFolder, antBuildFile);
    }

    private void moveJars(File libsDir, Iterable<AndroidLibrary> jarDependencies)
            throws IOException {
        for (AndroidLibrary jarDep : jarDependencies) {
            // Each jar is copied, leaving its source file in place, to libs/<name>.jar.
            com.crashlytics.tools.utils.FileUtils.copyFile(jarDep.file, new File(libsDir, jarDep.name + ".jar"));
        }
    }

    private void setupAntBuild(File antFile) throws IOException {
        // build.xml is a template bundled on the classpath next to this class and written out
        // as-is.
        InputStream stream = ProjectBuilder.class.getClassLoader()
                .getResourceAsStream("build.xml");
        FileUtils
                .writeStringToFile(antFile, com.crashlytics.tools.utils.FileUtils.streamToString(stream));
    }
}
