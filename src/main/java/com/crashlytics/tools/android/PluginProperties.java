package com.crashlytics.tools.android;

import com.crashlytics.reloc.org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.util.Properties;

/**
 * A wrapper for the properties file found on the classpath. Plugin properties can control labs settings:
 * <p/>
 * DevTools can be configured to opt into kits that are still part of the labs program by configuring
 * the following property in the plugin.properties file on the classpath:
 * <ul>
 * <li><code>labs=true</code></li>
 * </ul>
 */
public class PluginProperties {
    static final String LABS_KEY = "labs";
    static final String FABRIC_KEY = "fabric";
    static final String INTERNAL_KEY = "internal";

    private static PluginProperties instance;
    private Properties _properties;

    PluginProperties(Properties properties) {
        _properties = properties;
    }

    /**
     * Any value other than "true", ignoring case, including a missing key, means disabled.
     */
    public static boolean isLabsEnabled() {
        return Boolean.parseBoolean(PluginProperties.getInstance().getProperties().getProperty(LABS_KEY, "false"));
    }

    public static boolean isInternalEnabled() {
        return Boolean.parseBoolean(PluginProperties.getInstance().getProperties().getProperty(INTERNAL_KEY, "false"));
    }

    /**
     * Retrieve the singleton instance of the PluginProperties.
     */
    private synchronized static PluginProperties getInstance() {
        if (instance == null) {
            instance = new PluginProperties(readPluginProperties());
        }
        return instance;
    }

    /**
     * Replaces the singleton, e.g. with fixed properties; it is not synchronized with getInstance.
     */
    static void setInstance(PluginProperties pluginProperties) {
        instance = pluginProperties;
    }


    /**
     * Retrieves the internal plugin properties.
     *
     * @return The parsed plugin properties.
     */
    static Properties readPluginProperties() {
        final Properties pluginProperties = new Properties();
        InputStream propertiesStream = null;

        try {
            // A missing resource yields an empty Properties, so every flag reads as its default.
            propertiesStream = PluginProperties.class.getClassLoader().getResourceAsStream("plugin.properties");
            if (propertiesStream != null) {
                pluginProperties.load(propertiesStream);
            }
        } catch (Throwable t) {
            DeveloperTools.logW("Crashlytics failed to find properties file.", t);
        } finally {
            IOUtils.closeQuietly(propertiesStream);
        }

        return pluginProperties;
    }

    /**
     * Returns the raw properties.
     */
    private Properties getProperties() {
        return _properties;
    }
}
