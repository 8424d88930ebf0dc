/*
 * Keeps settings per domain in memory and mirrors them to a properties file. Each domain holds
 * system settings and per-user settings. activate loads the file into the shared map and starts a
 * single-threaded task that writes the map back every 20 seconds. The task writes only when a save
 * call has marked the map modified since the last successful write. deactivate stops the task,
 * writes once more and empties the map. All access goes through the map's lock, and readers get
 * copies from Domain. Dots in domain, user and setting names are stored as slashes, so a stored
 * key can be split on dots.
 */
package com.dratetro.central.services.authentication.um.impl;

import com.dratetro.central.services.authentication.um.UserSettingsFacade;

import edu.umd.cs.findbugs.annotations.NonNull;
import edu.umd.cs.findbugs.annotations.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.BundleContext;

public class LocalUserSettingsFacade implements UserSettingsFacade {
    private static final String DEFAULT_FILE = "settings.properties";
    private static final Logger LOG = Logger.getLogger(LocalUserSettingsFacade.class.getName());

    /**
     * Maps each domain name to its settings. Every method in this class that changes a Domain does
     * so while holding this map's lock, which is what lets writeSettingsToFile walk the inner maps
     * of each Domain under this lock alone.
     */
    final private Map<String, Domain> map = Collections.synchronizedMap(new HashMap<String, Domain>());
    private ScheduledExecutorService executor;
    /**
     * Time of the last change, set by dirty(). It and lastSaved are only read or written while the
     * map lock is held.
     */
    private long lastModified = 0;

    /**
     * Time of the last successful write. It stays unchanged when writing fails, so the next
     * scheduled run tries again.
     */
    private long lastSaved = 0;

    @Override
    public @NonNull
    Map<String, String> readSystemSettings(
            @NonNull String httpSessionId,
            @NonNull String settingsDomainName) {
        synchronized (map) {
            // An unknown domain yields an empty immutable map, never null. A known domain yields a
            // copy taken by Domain.getSystem.
            Domain d = map.get(settingsDomainName);
            if (d != null) {
                return d.getSystem();
            }
        }
        return Collections.emptyMap();
    }

    public void activate(BundleContext ctx) {
        final File file = getFile(ctx);
        // With no file yet, the map is left as it is and only the writer task is started.
        if (file.exists()) {
            LOG.info("Read settings from disk: " + file.getAbsolutePath());
            synchronized (map) {
                // The whole load runs under the map lock, so no reader sees a half-loaded map.
                map.clear();
                try {
                    final Properties p = new Properties();

                    try (FileReader reader = new FileReader(file)) {
                        p.load(reader);
                    }
                    for (Map.Entry<Object, Object> e : p.entrySet()) {
                        String key = e.getKey().toString();
                        // Keys have the form user.<domain>.<user>.<setting> or
                        // global.<domain>.<setting>, with dots inside each part written as
                        // slashes. Example: user.a/b.bob.ui/theme=dark is read back as domain a.b,
                        // user bob, setting ui.theme, value dark. Keys with any other first part
                        // are skipped.
                        String[] tokens = key.split("\\.");
                        if (tokens[0].equals("user")) {
                            // tokens[1] is the domain and tokens[2] the user, matching the order
                            // writeMap uses. These calls go through dirty(), so after loading any
                            // entry lastModified is newer than lastSaved, and the first scheduled
                            // run rewrites the file.
                            saveUserSetting("session", tokens[2].replaceAll("/", "\\."), tokens[1].replaceAll("/", "\\."), tokens[3].replaceAll("/", "\\."), e.getValue().toString());
                        } else if (tokens[0].equals("global")) {
                            saveSystemSetting("session", tokens[1].replaceAll("/", "\\."), tokens[2].replaceAll("/", "\\."), e.getValue().toString());
                        }
                    }
                } catch (FileNotFoundException e) {
                    Logger.getAnonymousLogger().log(Level.SEVERE, "", e);
                } catch (IOException e) {
                    Logger.getAnonymousLogger().log(Level.SEVERE, "", e);
                } catch (Throwable e) {
                    Logger.getAnonymousLogger().log(Level.SEVERE, "", e);
                }
            }
        }


        // With one thread, scheduled writes never overlap. The first run comes 20 seconds after
        // activation, and each later run starts 20 seconds after the previous one ends.
        executor = Executors.newScheduledThreadPool(1);

        executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                writeSettingsToFile(file);
            }
        }, 20, 20, TimeUnit.SECONDS);
    }

    public void deactivate(BundleContext ctx) {
        // shutdown lets a write already in progress finish. The final write below waits for the
        // map lock, and it must come before the map is cleared to keep changes made since the last
        // run.
        executor.shutdown();
        executor = null;
        File file = getFile(ctx);
        writeSettingsToFile(file);
        map.clear();
    }

    /**
     * Rewrites the whole file from the map when something changed since the last successful write.
     * The old file is deleted and recreated. For each domain, the user lines are written before
     * the global lines, one escaped key=value per line, so that activate can read them back with
     * Properties.load.
     */
    private void writeSettingsToFile(final File file) {
        synchronized (map) {
            // Equal times count as unchanged. With no file and no save since activation, both are
            // zero and nothing is written.
            if (lastModified <= lastSaved) {
                LOG.fine("Settings hasn't modified since last save.");
                return;
            }
            if (file.exists()) {
                LOG.fine("Delete old settings file:" + file.getAbsolutePath());
                file.delete();
            }
            LOG.info("Write settings to disk: " + file.getAbsolutePath());
            try {
                file.createNewFile();
                try (FileWriter fw = new FileWriter(file)) {
                for (Map.Entry<String, Domain> e : map.entrySet()) {
                    // The domain part is converted and escaped once, then reused for every line of
                    // this domain.
                    String domainName = escape(e.getKey().replaceAll("\\.", "/"), true);
                    Domain domain = e.getValue();
                    writeMap(fw, domainName, domain.userMap, "user");

                    for (Map.Entry<String, String> systemSet : domain.system.entrySet()) {
                        String key = escape(systemSet.getKey().replaceAll("\\.", "/"), true);
                        String value = escape(systemSet.getValue(), false);
                        fw.append("global").append(".").append(domainName).append(".").append(key).append("=").append(value);
                        fw.append("\n");
                    }
                }
                }

                lastSaved = System.currentTimeMillis();
            } catch (IOException e) {
                Logger.getAnonymousLogger().log(Level.SEVERE, "", e);
            }
        }
    }

    /**
     * Writes one line per user setting as prefix.domain.user.setting=value. domainName arrives
     * already converted and escaped; dots in user and setting names become slashes and are escaped
     * here.
     */
    private void writeMap(FileWriter fw, String domainName, Map<String, Map<String, String>> userMap, String prefix) throws IOException {
        for (Map.Entry<String, Map<String, String>> userE : userMap.entrySet()) {
            String userName = escape(userE.getKey().replaceAll("\\.", "/"), true);
            for (Map.Entry<String, String> userContent : userE.getValue().entrySet()) {

                String key = escape(userContent.getKey().replaceAll("\\.", "/"), true);
                String value = escape(userContent.getValue(), false);
                fw.append(prefix).append(".").append(domainName).append(".").append(userName).append(".").append(key).append("=").append(value);
                fw.append("\n");
            }
        }
    }

    /**
     * Escapes for the format Properties.load reads. A backslash, newline, carriage return, tab or
     * form feed becomes a backslash sequence, and = : # ! get a leading backslash so they aren't
     * taken as separators or comments. Spaces are escaped everywhere in keys but in values only at
     * the start, since load drops a value's leading whitespace; the value " a b" gets a backslash
     * before its first space only.
     */
    private static String escape(String s, boolean key) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\f': sb.append("\\f"); break;
                case '=': case ':': case '#': case '!': sb.append('\\').append(c); break;
                case ' ':
                    if (key || i == 0) {
                        sb.append("\\ ");
                    } else {
                        sb.append(c);
                    }
                    break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The framework property local-authentication.settings, when set, names the file; otherwise
     * settings.properties in the bundle's data area is used.
     */
    private File getFile(BundleContext ctx) {
        String settings = ctx.getProperty("local-authentication.settings");
        File file = ctx.getDataFile(DEFAULT_FILE);
        if (settings != null) {
            file = new File(settings);
        }
        return file;
    }

    /**
     * Used by activate while loading; the session id is not read. A missing domain is created on
     * its first setting.
     */
    void saveSystemSetting(
            @NonNull String httpSessionId,
            @NonNull String settingsDomainName,
            @NonNull String settingName,
            @Nullable String settingValue) {
        synchronized (map) {
            dirty();
            Domain d = map.get(settingsDomainName);
            if (d == null) {
                d = new Domain();
                map.put(settingsDomainName, d);
            }
            d.set(settingName, settingValue);
        }
    }

    @Override
    public void saveSystemSettings(
            @NonNull String httpSessionId,
            @NonNull String settingsDomainName,
            @NonNull Map<String, String> settingsMap) {
        synchronized (map) {
            // Merges into the domain's system settings: keys in settingsMap replace existing
            // values, and other keys stay.
            dirty();
            Domain d = map.get(settingsDomainName);
            if (d == null) {
                d = new Domain();
                map.put(settingsDomainName, d);
            }
            d.set(settingsMap);
        }
    }

    @Override
    public @NonNull
    Map<String, String> readUserSettings(
            @NonNull String httpSessionId,
            @NonNull String user,
            @NonNull String settingsDomainName) {
        synchronized (map) {
            Domain d = map.get(settingsDomainName);
            if (d != null) {
                // Returns a copy of that user's settings, or an empty map when the domain has
                // nothing for the user.
                return d.getUser(user);
            }
        }
        return Collections.emptyMap();
    }

    void saveUserSetting(
            @NonNull String httpSessionId,
            @NonNull String userName,
            @NonNull String settingsDomainName,
            @NonNull String settingName,
            @Nullable String settingValue) {
        synchronized (map) {
            dirty();
            Domain d = map.get(settingsDomainName);
            if (d == null) {
                d = new Domain();
                map.put(settingsDomainName, d);
            }
            d.setUser(userName, settingName, settingValue);
        }
    }

    @Override
    public void saveUserSettings(
            @NonNull String httpSessionId,
            @NonNull String userName,
            @NonNull String settingsDomainName,
            @NonNull Map<String, String> settingsMap) {
        synchronized (map) {
            dirty();
            Domain d = map.get(settingsDomainName);
            if (d == null) {
                d = new Domain();
                map.put(settingsDomainName, d);
            }
            // Merges settingsMap into the user's existing settings instead of replacing them.
            d.setUser(userName, settingsMap);
        }
    }

    /**
     * Records the change time that writeSettingsToFile compares with lastSaved. Every caller holds
     * the map lock.
     */
    private void dirty() {
        lastModified = System.currentTimeMillis();
    }

    /**
     * Settings of one domain: system maps name to value, and userMap maps each user name to that
     * user's name-to-value map. Each method locks the Domain itself, and the getters hand out
     * unmodifiable copies, so maps already returned don't change later.
     */
    class Domain implements Serializable {
        //Map<UserName, UserMap>
        final Map<String, Map<String, String>> userMap = new HashMap<>();

        final Map<String, String> system = new HashMap<>();


        public Map<String, String> getUser(String user) {
            synchronized (this) {
                Map<String, String> map = userMap.get(user);
                if (map == null) {
                    return Collections.emptyMap();
                }
                return Collections.unmodifiableMap(new HashMap<>(map));
            }
        }

        public Map<String, String> getSystem() {
            synchronized (this) {
                return Collections.unmodifiableMap(new HashMap<>(system));
            }
        }


        public void set(String settingName, String settingValue) {
            synchronized (this) {
                system.put(settingName, settingValue);
            }
        }

        public void set(Map<String, String> settingsMap) {
            synchronized (this) {
                system.putAll(settingsMap);
            }
        }


        public void setUser(String userName, String settingName, String settingValue) {
            synchronized (this) {
                Map<String, String> map = userMap.get(userName);
                if (map == null) {
                    map = new HashMap<>();
                    userMap.put(userName, map);
                }
                map.put(settingName, settingValue);
            }
        }

        public void setUser(String userName, Map<String, String> settingsMap) {
            synchronized (this) {
                Map<String, String> map = userMap.get(userName);
                if (map == null) {
                    map = new HashMap<>();
                    userMap.put(userName, map);
                }
                map.putAll(settingsMap);
            }
        }
    }
}
