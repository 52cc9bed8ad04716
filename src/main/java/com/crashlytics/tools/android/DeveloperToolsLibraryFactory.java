/*
 * Turns a library graph into generated library projects under a kit-libs folder in the project
 * root, then configures the app's project.properties to use them. buildProjects first wipes
 * kit-libs and loads project.properties, removing its kit entries. It then creates one project for
 * each AAR library, in the graph's topological order, passing each its transitive jar dependencies
 * and direct AAR dependencies. The library-name to folder-name map fills as projects are made; it
 * is handed to every ProjectBuilder call and finally to configureApp together with the root
 * library names. Any exception ends the run with a logged error and a false result.
 */
package com.crashlytics.tools.android;

import com.crashlytics.reloc.com.google.common.collect.Iterables;
import com.crashlytics.reloc.com.google.common.collect.Lists;
import com.crashlytics.reloc.com.google.common.collect.Maps;
import com.crashlytics.tools.android.project.library.AndroidLibrary;
import com.crashlytics.tools.android.project.library.AndroidLibraryGraph;
import com.crashlytics.tools.android.project.library.LibraryFactory;
import com.crashlytics.tools.android.project.library.ProjectBuilder;
import com.crashlytics.tools.android.project.library.ProjectProperties;
import com.crashlytics.tools.utils.Callback;
import com.crashlytics.tools.utils.FileUtils;
import com.crashlytics.tools.utils.Progress;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Uses {@link ProjectBuilder} to expand jar dependencies for {@link AndroidLibraryGraph} and produce projects.
 */
public class DeveloperToolsLibraryFactory implements LibraryFactory {
    /**
     * Base directory; both kit-libs and project.properties are resolved against it.
     */
    private final File _projectRoot;

    private static final String PROJECT_PROPERTIES_FILE = "project.properties";
    /**
     * Maps a library name to the kit-libs folder made for it. It is never cleared, so entries
     * survive across buildProjects calls on the same instance, and building a library again
     * overwrites its entry.
     */
    private final Map<String, String> _libraryToProjectName = Maps.newHashMap();

    /**
     *
     * @param projectRoot The library factory will operate in this directory.
     */
    public DeveloperToolsLibraryFactory(File projectRoot) {
        _projectRoot = projectRoot;
    }

    @Override
    public boolean buildProjects(AndroidLibraryGraph androidLibraryGraph, boolean forceCreation, Callback<Progress> progressCallback) {
        // Only AAR libraries get their own project; jar libraries reach them as dependencies. The
        // filter keeps the topological order.
        List<AndroidLibrary> libraries = Lists.newArrayList(Iterables.filter(androidLibraryGraph.getTopologicalSort(), AndroidLibraryGraph.ONLY_AAR_LIBRARIES));

        try {
            // kit-libs is wiped before creating projects, so getUniqueFolderName normally returns
            // the bare library name; suffixes appear only when the folder survives a failed clean
            // or two libraries share a name.
            clean(_projectRoot);
            ProjectProperties projectProperties = ProjectProperties.getUserProjectProperties(new File(_projectRoot, PROJECT_PROPERTIES_FILE));
            projectProperties.removeKits();
            // Read once, so every generated project gets the same target platform.
            final int targetPlatform = projectProperties.getTargetPlatform();

            for (AndroidLibrary androidLibrary : libraries) {
                createAndroidLibrary(androidLibrary, androidLibraryGraph.getTransitiveJarDependencies(androidLibrary),
                        androidLibraryGraph.getDirectAarDependencies(androidLibrary), targetPlatform);
            }

            final List<String> libraryNames = new LinkedList<String>();
            // Only root libraries are listed for the app; it gets their plain names, with the
            // folder names in the map alongside.
            for (AndroidLibrary lib : androidLibraryGraph.getRootLibraries()) {
                libraryNames.add(lib.name);
            }

            projectProperties.configureApp(
                    libraryNames,
                    _libraryToProjectName);
            return true;

        } catch (Exception e) {
            DeveloperTools.logE("Failed to expand dependencies; ", e);
            return false;
        }
    }

    /**
     * Expands the dependencies of the provided AAR library.
     * @param androidLibrary the library to build.
     */
    private void createAndroidLibrary(AndroidLibrary androidLibrary, Iterable<AndroidLibrary> jarDependencies, Iterable<AndroidLibrary> aarDependencies, final int targetPlatform) throws Exception {
        // The name is recorded before the project is built. If kit-libs/foo already exists, the
        // folder becomes foo_1 and the map holds foo -> foo_1.
        final String kitName = getUniqueFolderName(_projectRoot, androidLibrary.name);
        _libraryToProjectName.put(androidLibrary.name, kitName);

        new ProjectBuilder().createAarProject(androidLibrary,
                new File(makeKitLibsPath(_projectRoot), kitName),
                targetPlatform, jarDependencies, aarDependencies, _libraryToProjectName);

    }


    private static File makeKitLibsPath(final File projectRoot) {
        return new File(projectRoot, "kit-libs");
    }

    /**
     * A failed delete is only logged and the run goes on; leftover folders are then avoided by the
     * suffixing in getUniqueFolderName.
     */
    private static void clean(final File projectRoot) {
        try {
            FileUtils.deleteAndRemakeFolder(makeKitLibsPath(projectRoot));
        } catch (IOException e) {
            DeveloperTools.logD("Couldn't remove the kit-libs folder");
        }
    }

    /**
     * Counts up from 1 until a free name is found. For example, with foo and foo_1 present,
     * baseName foo gives foo_2.
     */
    private static String getUniqueFolderName(final File rootDirectory, final String baseName) {
        String name = baseName;
        final File base = makeKitLibsPath(rootDirectory);
        File path = new File(base, name);
        int i = 1;
        while (path.exists()) {
            name = baseName + "_" + i++;
            path = new File(base, name);
        }

        return name;
    }
}
