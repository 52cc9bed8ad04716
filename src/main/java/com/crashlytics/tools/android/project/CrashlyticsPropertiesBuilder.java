/*
 * Collects key/value pairs and writes them into a properties file under an explanatory comment.
 * Each add method returns a new builder, but every returned builder wraps the same
 * ImmutableMap.Builder, because Guava's put returns that same builder. Pairs added through any of
 * these instances are therefore shared by all of them. write creates the file if it does not exist
 * and hands the built map to PropertiesUtils for injection.
 */
package com.crashlytics.tools.android.project;

import com.crashlytics.api.TwitterToken;
import com.crashlytics.reloc.com.google.common.collect.ImmutableMap;
import com.crashlytics.tools.utils.PropertiesUtils;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class CrashlyticsPropertiesBuilder {
    public static String CRASHLYTICS_PROPERTIES_MESSAGE = "Contains API Secret used to validate your " +
            "application. Commit to internal source control; avoid making " +
            "secret public.";
    private final File _propertiesFile;
    private final ImmutableMap.Builder<String, String> _propertiesBuilder;

    public CrashlyticsPropertiesBuilder(File propertiesFile) {
        this(propertiesFile, new ImmutableMap.Builder<String, String>());
    }

    public CrashlyticsPropertiesBuilder(File propertiesFile, ImmutableMap.Builder<String, String> propertiesBuilder) {
        _propertiesFile = propertiesFile;
        _propertiesBuilder = propertiesBuilder;
    }

    public CrashlyticsPropertiesBuilder addTwitterToken(TwitterToken twitterToken) {
        return new CrashlyticsPropertiesBuilder(_propertiesFile, _propertiesBuilder.put("twitterPluginId", twitterToken.id));
    }

    public CrashlyticsPropertiesBuilder addBuildSecret(String buildSecret) {
        return new CrashlyticsPropertiesBuilder(_propertiesFile, _propertiesBuilder.put("apiSecret", buildSecret));
    }

    public void write() throws IOException {
        // The file is created first so that the injection step always has an existing file to
        // update.
        if (!_propertiesFile.exists()) {
            _propertiesFile.createNewFile();
        }

        Properties properties = new Properties();
        // ImmutableMap.Builder.build throws IllegalArgumentException if the same key was put
        // twice, for example when addBuildSecret is called twice.
        properties.putAll(_propertiesBuilder.build());

        PropertiesUtils.injectPropertyInFile(_propertiesFile, properties, CRASHLYTICS_PROPERTIES_MESSAGE);
    }
}
