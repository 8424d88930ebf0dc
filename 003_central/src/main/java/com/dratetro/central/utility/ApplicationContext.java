/*
 * Loads application configuration once, when the class is initialised, and serves it through
 * static getters. The static block picks the base file from a system property or
 * config/application.properties, loads it, then layers an optional custom file on top: custom
 * entries win, and keys the custom file lacks fall through to the base as Properties defaults.
 * Load errors are only logged, so a missing or unreadable file leaves the configuration empty or
 * partial instead of failing class initialisation.
 */
package com.dratetro.central.utility;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Application context containing application configuration.
 */
public final class ApplicationContext {

    private static final Logger LOG = Logger.getLogger(ApplicationContext.class.getName());

    private static final String UNDEFINED = "UNDEFINED";

    private static final Properties APP_PROPERTIES;
    private static final String APP_FILE_LOCATION = "config/application.properties";
    /**
     * Both paths are read once at class initialisation; changing these system properties
     * afterwards has no effect.
     */
    private static final String DEFAULT_FILE = System.getProperty("com.dratetro.central.system.properties.file");
    private static final String CUSTOM_FILE = System.getProperty("com.dratetro.central.custom.properties.file");

    static {
        LOG.info("Default properties file: " + DEFAULT_FILE);
        LOG.info("Custom properties file: " + CUSTOM_FILE);

        File appFile = getApplicationPropertiesFile();
        Properties defaultProperties = new Properties();
        loadPropertiesFor(defaultProperties, appFile);

        // Runs after the base load because the custom Properties uses defaultProperties as its
        // fallback.
        APP_PROPERTIES = loadCustom(defaultProperties);
    }

    /**
     * Loads application properties fro CUSTOM_FILE if it exists
     * @param defaultProp default properties that must never be null.
     * @return properties
     */
    private static Properties loadCustom(Properties defaultProp) {

        if (CUSTOM_FILE != null) {
            File customFile = new File(CUSTOM_FILE);

            // A path that is set but doesn't exist is skipped without logging, leaving the base
            // properties in use.
            if (customFile.exists()) {
                LOG.info("Load custom properties. File: " + customFile);
                Properties customPropers = new Properties(defaultProp);
                loadPropertiesFor(customPropers, customFile );

                return customPropers;
            }
        }
        else {
            LOG.warning("System.property 'com.dratetro.central.custom.properties.file'");
        }

        return defaultProp;
    }

    private static File getApplicationPropertiesFile() {

        String fileName = DEFAULT_FILE;

        if (fileName == null) {
            LOG.warning("System.property 'com.dratetro.central.system.properties.file' isn't set fallback to default: " + APP_FILE_LOCATION);
            fileName = APP_FILE_LOCATION;
        }

        File appPropsFile = new File(fileName);
        // When the path is missing, retry its bare file name against the working directory, e.g.
        // config/application.properties becomes application.properties; if both are missing, the
        // original File is returned and loading it logs a warning.
        if (!appPropsFile.exists()) {
            File altFile = new File(appPropsFile.getName());

            if (altFile.exists()) {
                appPropsFile = altFile;
            }
        }

        return appPropsFile;
    }

    public static String getProperty(String key) {
        return APP_PROPERTIES.getProperty(key);
    }

    /**
     * After a custom file is loaded, base entries live only as defaults: getProperty finds them,
     * but Hashtable views such as get or keySet do not.
     */
    public static Properties getApplicationProperties() {

        return APP_PROPERTIES;
    }

    public static String getRevision() {
        return APP_PROPERTIES.getProperty("application.revision", UNDEFINED);
    }

    public static String getBuildNumber() {
        return APP_PROPERTIES.getProperty("application.buildnumber", UNDEFINED);
    }

    public static String getBuildName() {
        return APP_PROPERTIES.getProperty("application.buildname", UNDEFINED);
    }

    public static String getVersion() {
        return APP_PROPERTIES.getProperty("application.version", UNDEFINED);
    }

    public static ApplicationMode getMode() {
        // An absent or unrecognised application.mode yields DEVELOPMENT via
        // ApplicationMode.fromString.
        return ApplicationMode.fromString(APP_PROPERTIES.getProperty("application.mode"));
    }

    public static String getVersionProperty(String key) {
        return APP_PROPERTIES.getProperty(key, UNDEFINED);
    }

    private ApplicationContext() {
        /* Nothing to do. Utility class */
    }

    /**
     * Mutates {@code properties} by adding entries from the passed {@code file}
     * @param properties properties to be mutated
     * @param file file to read properties from
     */
    static void loadPropertiesFor(@NonNull Properties properties, @NonNull File file) {

        FileInputStream inStream = null;

        try {
            inStream = new FileInputStream(file);
            properties.load(inStream);

        } catch (IOException e) {
            LOG.log(Level.WARNING, "Can't load external properties file", e);
        } finally {
            // Null when opening the file failed, for example when it doesn't exist, so there is
            // nothing to close.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    LOG.log(Level.SEVERE, "Error closing input stream", e);
                }
            }
        }
    }

}
