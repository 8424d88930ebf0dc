/*
 * Stand-in for the SDK's configuration: values from the system properties, then from a
 * jxdk-configuration.properties file on the class path.
 */
package net.lorrerel.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class Configuration {
    private static final Configuration INSTANCE = new Configuration();
    private final Properties defaults = new Properties();

    private Configuration() {
        InputStream in = Configuration.class.getClassLoader().getResourceAsStream("jxdk-configuration.properties");
        if (in != null) {
            try {
                defaults.load(in);
                in.close();
            } catch (IOException e) {
                Log.write(e);
            }
        }
    }

    public static Configuration getInstance() {
        return INSTANCE;
    }

    public String get(String key) {
        return getString(key);
    }

    public String getString(String key) {
        String v = System.getProperty(key);
        return v != null ? v : defaults.getProperty(key);
    }

    public String getString(String key, String defaultValue) {
        String v = getString(key);
        return v == null ? defaultValue : v;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String v = getString(key);
        return v == null ? defaultValue : Boolean.parseBoolean(v.trim());
    }

    public int getInt(String key, int defaultValue) {
        String v = getString(key);
        try {
            return v == null ? defaultValue : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long getLong(String key, long defaultValue) {
        String v = getString(key);
        try {
            return v == null ? defaultValue : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
