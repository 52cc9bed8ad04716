/*
 * Holds a Gradle plugin's repository, dependency coordinates and plugin name, and formats them as
 * build script lines. It produces a classpath statement and an apply plugin line, and the apply
 * line is also available as tokens from GradleTokenizer.
 */
package com.crashlytics.tools.android.onboard;

import com.crashlytics.tools.utils.GradleTokenizer;

public class PluginDescriptor {

    public static String getApplyPlugin(String pluginName) {
        return "apply plugin: '" + pluginName + "'";
    }

    private final Repository _repository;
    private final String _dependency;
    private final String _pluginName;

    public PluginDescriptor(Repository repository, String dependency, String pluginName) {
        _repository = repository;
        _dependency = dependency;
        _pluginName = pluginName;
    }

    public Repository getRepository() {
        return _repository;
    }

    public String getBareDependency() {
        return _dependency;
    }

    public String getDependencyStatement() {
        // Appends a 1.+ dynamic version, so dependency "a:b" yields classpath 'a:b:1.+'.
        return "classpath '" + _dependency + ":1.+'";
    }

    public String getApplyPlugin() {
        return getApplyPlugin(_pluginName);
    }

    public String[] getApplyPluginTokens() {
        return getApplyPluginTokens(_pluginName);
    }

    public static String[] getApplyPluginTokens(String pluginName) {
        // Tokenizes exactly the text getApplyPlugin builds for this name.
        GradleTokenizer applyPluginTokenizer = new GradleTokenizer(getApplyPlugin(pluginName));
            return applyPluginTokenizer.tokenize();
    }
}
