/*
 * Turns a list of kit dependencies into ModuleRevisionId values. readDependencies uses a
 * comma-separated "dependencies" entry in the given Properties when one exists. When that key is
 * absent, it reads kits.properties, resolved against the process working directory, through
 * ModuleReader.readModules.
 */
package com.crashlytics.tools.android.project;

import com.crashlytics.dependency.ModuleReader;
import com.crashlytics.reloc.com.google.common.collect.Lists;
import com.crashlytics.reloc.org.apache.ivy.core.module.id.ModuleRevisionId;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public final class KitPropertiesParser {

    private static final String DEPENDENCY_FILE = "kits.properties";

    /**
     * Static-only helper; the private constructor blocks instantiation.
     */
    private KitPropertiesParser() {}

    /**
     * try-with-resources closes the reader whether readModules returns or throws.
     */
    private static ModuleRevisionId[] extractModules(final File file) throws IOException {
        final ModuleReader moduleReader = new ModuleReader();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            return moduleReader.readModules(reader);
        }
    }
    
    private static LinkedList<ModuleRevisionId> readDependenciesFromFile(final File file){
        try {
            return Lists.newLinkedList(Arrays.asList(extractModules(file)));
        } catch (IOException e) {
            return Lists.newLinkedList();
        }
    }

    private static LinkedList<ModuleRevisionId> readDependenciesFromProperty(final Properties properties){
        final LinkedList<ModuleRevisionId>  moduleRevisionIds = Lists.newLinkedList();
        final ModuleReader reader = new ModuleReader();
        // Splits on commas only, so "a,b" yields two texts. An entry for which readModule returns
        // null is dropped; it does not fail the whole list.
        for (String moduleText : properties.getProperty("dependencies").split(",")){
            ModuleRevisionId module = reader.readModule(moduleText);
            if (module != null) {
                moduleRevisionIds.add(module);
            }
        }
        return moduleRevisionIds;
    }

    /**
     * <p>Note: This parser is enormously resilient, and will return
     * an empty list if the kits.properties file is missing or cannot be read.
     * This is because a missing kits.properties file is acceptable for projects
     * that have no Fabric Kits.</p>
     */
    public static List<ModuleRevisionId> readDependencies(final Properties properties) {
        // Only the presence of the key decides the branch, so an empty "dependencies" value still
        // takes the property path and never reads the file.
        return properties.containsKey("dependencies") ? readDependenciesFromProperty(properties) : readDependenciesFromFile(new File(DEPENDENCY_FILE));
    }
}
