/*
 * Collects Fabric settings as key/value pairs and writes them into a properties file. Each add
 * method puts one key into the shared ImmutableMap.Builder and returns a new wrapper around that
 * same builder, so chained calls accumulate. write() builds the map, copies it into a Properties
 * object and passes both to PropertiesUtils.injectPropertyInFile along with the message text.
 */
package com.crashlytics.tools.android.project;

import com.crashlytics.api.KitAccount;
import com.crashlytics.reloc.com.google.common.collect.ImmutableMap;
import com.crashlytics.tools.utils.PropertiesUtils;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class FabricPropertiesBuilder {
    private static String FABRIC_PROPERTIES_MESSAGE = "Contains API Secret used to validate your application. Commit to internal source control; avoid making secret public.";
    
    private final File _propertiesFile;
    private final ImmutableMap.Builder<String, String> _propertiesBuilder;

    public FabricPropertiesBuilder(File propertiesFile) {
        this(propertiesFile, new ImmutableMap.Builder<String, String>());
    }


    public FabricPropertiesBuilder(File propertiesFile, ImmutableMap.Builder<String, String> propertiesBuilder) {
        _propertiesFile = propertiesFile;
        _propertiesBuilder = propertiesBuilder;
    }

    /**
     * Stores twitterToken.id under "twitterPluginId". Guava's builder rejects a null id, and
     * putting this key twice makes build() in write() fail with IllegalArgumentException.
     */
    public FabricPropertiesBuilder addTwitterToken(KitAccount twitterToken){
        return new FabricPropertiesBuilder(_propertiesFile, _propertiesBuilder.put("twitterPluginId",twitterToken.id));
    }

    public FabricPropertiesBuilder addBuildSecret(String buildSecret){
        return new FabricPropertiesBuilder(_propertiesFile, _propertiesBuilder.put("apiSecret",buildSecret));
    }

    public void write() throws IOException {
        if (!_propertiesFile.exists()) {
            _propertiesFile.createNewFile();
        }
        final Properties properties = new Properties();
        properties.putAll(_propertiesBuilder.build());
        PropertiesUtils.injectPropertyInFile(_propertiesFile, properties, FABRIC_PROPERTIES_MESSAGE);
    }
}
