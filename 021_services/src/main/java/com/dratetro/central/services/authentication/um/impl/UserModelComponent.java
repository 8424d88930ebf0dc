/*
 * Holds the user list for authentication, loaded once at activation from XML through JAXB.
 * activate uses user-config.xml in the config folder under the application data directory when
 * that file exists. Otherwise it falls back to the bundled default-user-config.xml resource. Name
 * lookups ignore case, and create, remove and update act on the loaded UserConfig in memory.
 */
package com.dratetro.central.services.authentication.um.impl;

import com.dratetro.central.services.authentication.um.impl.model.UserConfig;
import com.dratetro.central.services.authentication.um.local.User;
import com.dratetro.central.services.authentication.um.local.UserAlreadyExistsException;
import com.dratetro.central.services.authentication.um.local.UserDoesNotExistException;
import com.dratetro.central.services.authentication.um.local.UserModel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.osgi.framework.BundleContext;

public class UserModelComponent implements UserModel {

    private UserConfig config;
    private static final Logger LOG = Logger.getLogger(UserComponent.class.getName());
    private static final String APP_DIR_KEY = "com.dratetro.workgroup.appdatadir";

    /**
     * Any JAXB, XML or I/O failure is rethrown as an Error, so activation stops rather than
     * running without users. The stream is still closed in finally.
     */
    private void loadUserConfig(URL url) {
        InputStream resourceAsStream = null;
        try {
            JAXBContext jc = JAXBContext.newInstance(UserConfig.class);
            Unmarshaller unmarshaller = jc.createUnmarshaller();

            // DTDs and external entities are not processed
            XMLInputFactory xif = XMLInputFactory.newInstance();
            xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

            resourceAsStream = url.openStream();
            // JAXB reads from the StAX reader built above, so the DTD and entity settings apply to
            // this parse.
            config = (UserConfig) unmarshaller.unmarshal(xif.createXMLStreamReader(resourceAsStream));

        } catch (JAXBException e) {
            throw new Error("Cannot load user config: " + url, e);
        } catch (XMLStreamException e) {
            throw new Error("Cannot load user config: " + url, e);
        } catch (IOException e) {
            throw new Error("Cannot load user config: " + url, e);
        } finally {
            if (resourceAsStream != null) try {
                resourceAsStream.close();
            } catch (IOException e) {
                Logger.getLogger(UserModelComponent.class.getName())
                    .log(Level.SEVERE, "Cannot cloase user config stream: " + url, e);
            }
        }
    }

    @Override
    public User getUser(String user) {
        // Linear scan that returns the first user whose name equals the argument, ignoring case,
        // or null.
        for (User u : config.getUsers()) {
            if (u.getName().compareToIgnoreCase(user) == 0) {
                return u;
            }
        }
        return null;
    }

    @Override
    public void createUser(User dto) throws UserAlreadyExistsException {
        // The duplicate check ignores case, so Admin is rejected when admin exists.
        if (getUser(dto.getName()) != null) {
            throw new UserAlreadyExistsException(dto.getName());
        }
        config.addUser(dto);
    }

    @Override
    public void removeUser(String userName) throws UserDoesNotExistException {
        User userToDelete = getUser(userName);
        if (userToDelete == null) {
            throw new UserDoesNotExistException(userName);
        }
        List<User> users = config.getUsers();
        // Removes the object getUser returned, then stores the list back in the config.
        users.remove(userToDelete);
        config.setUsers(users);
    }

    @Override
    public void updateUser(User user) throws UserDoesNotExistException {
        User userToUpdate = getUser(user.getName());
        if (userToUpdate == null) {
            throw new UserDoesNotExistException(user.getName());
        }

        List<User> users = config.getUsers();
        ListIterator<User> userListIterator = users.listIterator();
        while (userListIterator.hasNext()) {
            User next = userListIterator.next();
            // Replaces the first entry whose name matches, ignoring case. The stored entry becomes
            // the passed object, including its spelling of the name.
            if (user.getName().compareToIgnoreCase(next.getName()) == 0) {
                userListIterator.set(user);
                break;
            }
        }

        config.setUsers(users);
    }

    /**
     * Returns null when the property is unset or empty, or when the config folder can't be
     * created. The folder is created even if no file is later found in it.
     */
    private File getCustomUserConfigFile(BundleContext ctx) {
        String appDir = ctx.getProperty(APP_DIR_KEY);
        if (appDir != null && !appDir.isEmpty()) {
            File confDir = new File(appDir, "config");
            if (!confDir.exists()) {
                if (!confDir.mkdirs()) {
                    LOG.warning("Cannot create ApplicationData configuration directory: " + confDir);
                    return null;
                }
            }
            return new File(confDir, "user-config.xml");
        }
        LOG.warning("No Application Data directory configured, System property: " + APP_DIR_KEY);
        return null;
    }

    public void activate(BundleContext ctx) {
        try {
            final File file = getCustomUserConfigFile(ctx);
            // A null or absent custom file leads to the bundled default.
            if (file != null && file.exists()) {
                LOG.info("Custom user config found at: " + file);
                loadUserConfig(file.toURL());
            } else {
                URL url = getClass().getResource("/default-user-config.xml");
                LOG.info("No custom user config found at: " + file + "  - Default user config is in use");
                loadUserConfig(url);
            }
        } catch (MalformedURLException e) {
            throw new Error("Unable to load custom user config.", e);
        }
    }
}
