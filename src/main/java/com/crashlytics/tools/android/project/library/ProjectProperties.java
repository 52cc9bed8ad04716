/*
 * Edits an Ant-style project.properties file: it marks a kit as an Android library with a target
 * platform, links library references, turns on manifest merging, reads the target level back and
 * removes kit references. Each public method reads the whole file through PropertiesUtils, changes
 * the Properties in memory and writes them back, so the object keeps only the file path and a
 * prefix. The prefix tells which references this tool owns: "../" for kit projects and "kit-libs/"
 * for a user's app. References are rebuilt each time: all android.library.reference entries are
 * pulled out, owned ones dropped, new ones added, and the rest numbered again from 1.
 */
package com.crashlytics.tools.android.project.library;

import com.crashlytics.tools.android.DeveloperTools;
import com.crashlytics.tools.utils.PropertiesUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ProjectProperties {

    private static final String PROPERTIES_MESSAGE
            = "This project.properties file is being managed by Fabric.\n" +
              "#Manifest merger has been enabled to pull in kit resources.";

    public static final String ANDROID_LIBRARY_REFERENCE = "android.library.reference";
    public static final String MANIFEST_MERGER_PROPERTY = "manifestmerger.enabled";

    private File _propertiesFile;
    /**
     * References starting with this prefix are treated as managed kits and get replaced or
     * removed; all others are kept.
     */
    private String _relativeKitsFolder;

    private ProjectProperties(File propertiesFile, String relativeKitsFolder) {
        _propertiesFile = propertiesFile;
        _relativeKitsFolder = relativeKitsFolder;
    }

    public static ProjectProperties getKitProperties(File projectPropsFile) {
        return new ProjectProperties(projectPropsFile, "../");
    }

    public static ProjectProperties getUserProjectProperties(File projectPropsFile) {
        return new ProjectProperties(projectPropsFile, "kit-libs/");
    }

    public void configureLibrary(Iterable<String> dependencies, int targetPlatform,
            Map<String, String> projectNames)
            throws IOException {

        Properties properties = PropertiesUtils.read(_propertiesFile);

        properties.put("android.library", "true");
        // The API level is stored with an "android-" prefix, e.g. 21 becomes "android-21".
        properties.put("target", "android-" + targetPlatform);

        linkProject(dependencies, properties, _relativeKitsFolder, projectNames);

        PropertiesUtils.write(_propertiesFile, properties, PROPERTIES_MESSAGE);
    }

    /**
     * Reverses the target format, e.g. "android-19" gives 19; a missing target or one without the
     * prefix gives -1, while a suffix that isn't a number such as "android-L" makes parseInt
     * throw.
     */
    public int getTargetPlatform() throws IOException {
        Properties properties = PropertiesUtils.read(_propertiesFile);

        String targetPlatform = properties.getProperty("target");
        String androidPrefix = "android-";

        if (targetPlatform != null && targetPlatform.startsWith(androidPrefix)) {
            return Integer.parseInt(targetPlatform.substring(androidPrefix.length()));
        } else {
            return -1;
        }
    }

    /**
     * Only sets the merger flag and leaves library references untouched.
     */
    public void injectManifestMerger() throws IOException {
        Properties properties = PropertiesUtils.read(_propertiesFile);
        setManifestMerger(properties);
        PropertiesUtils.injectPropertyInFile(_propertiesFile, properties, PROPERTIES_MESSAGE);
    }

    /**
     * Links the named kit libraries into an app and turns on manifest merging, both in a single
     * read-and-write of the file.
     */
    public void configureApp(List<String> libraryNames,
            Map<String, String> projectNames) throws IOException {
        Properties properties = PropertiesUtils.read(_propertiesFile);
        linkProject(libraryNames, properties, _relativeKitsFolder, projectNames);
        setManifestMerger(properties);
        PropertiesUtils.write(_propertiesFile, properties, PROPERTIES_MESSAGE);
    }

    private static void setManifestMerger(Properties properties) {
        properties.put(MANIFEST_MERGER_PROPERTY, "true");
    }

    /**
     * Drops every reference under the prefix and writes the remaining ones back numbered from 1.
     */
    public void removeKits() throws IOException {
        Properties properties = PropertiesUtils.read(_propertiesFile);

        Set<String> libraryReferences = splitOnLibraryReferences(properties);

        removeKits(libraryReferences, _relativeKitsFolder);
        addLibraries(libraryReferences, properties);

        PropertiesUtils.write(_propertiesFile, properties, PROPERTIES_MESSAGE);
    }

    public Set<String> getReferences() throws IOException {
        return splitOnLibraryReferences(PropertiesUtils.read(_propertiesFile));
    }

    /*
        Parses properties, and returns a list of any references to libraries while removing
        those references from the properties.
     */
    private static Set<String> splitOnLibraryReferences(Properties properties) {
        Set<String> libraryReferences = new HashSet<String>();
        // stringPropertyNames returns a separate set, so removing entries from properties inside
        // the loop does not disturb the iteration; equal reference values merge into one set
        // entry.
        for (String property: properties.stringPropertyNames()) {
            if (property.trim().startsWith(ANDROID_LIBRARY_REFERENCE)) {
                libraryReferences.add(properties.getProperty(property));
                properties.remove(property);
            }
        }
        return libraryReferences;
    }

    private static void linkProject(Iterable<String> libraryNames, Properties properties,
            String prefixToKits, Map<String, String> projectNames) {

        // Existing references are pulled out of properties first, so old numbered keys can't be
        // left next to the renumbered ones.
        Set<String> libraryReferences = splitOnLibraryReferences(properties);

        removeKits(libraryReferences, prefixToKits);

        for (String dependencyLib : libraryNames) {
            // Each name is looked up in projectNames and prefixed, e.g. "../" and a mapped name
            // "kitA" give "../kitA".
            libraryReferences.add(prefixToKits + projectNames.get(dependencyLib));
        }

        addLibraries(libraryReferences, properties);
    }

    private static void addLibraries(Set<String> libraryReferences, Properties properties) {
        // Numbering starts at 1 and follows the HashSet's iteration order, so a reference's number
        // can differ between runs.
        int count = 1;
        for (String lib: libraryReferences) {
            properties.put(ANDROID_LIBRARY_REFERENCE + "." + String.valueOf(count), lib);
            count++;
        }
    }

    /**
     * Removes the references owned by this tool from the set in place and logs each one it keeps.
     */
    private static void removeKits(Set<String> libraryReferences, String prefixToKits) {
        Iterator<String> libItr = libraryReferences.iterator();

        while (libItr.hasNext()) {
            String lib = libItr.next();
            if (lib.startsWith(prefixToKits)) {
                libItr.remove();
            } else {
                DeveloperTools.logD("Crashlytics is maintaining the library: " + lib);
            }
        }
    }
}
