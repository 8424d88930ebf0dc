package com.dratetro.central.services.authentication.um.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dratetro.central.services.authentication.um.SessionInfo;
import com.dratetro.central.services.authentication.um.UserDisabledException;
import com.dratetro.central.services.authentication.um.UserHasNoRolesException;
import com.dratetro.central.services.authentication.um.UserSession;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.osgi.framework.BundleContext;

/** Sign-in rules of the local user component over the JAXB user config. */
public class UserComponentTest {

    private static UserComponent users(final String appDir) {
        BundleContext ctx = (BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(),
                new Class<?>[] {BundleContext.class}, (p, m, a) -> "getProperty".equals(m.getName()) ? appDir : null);
        UserModelComponent model = new UserModelComponent();
        model.activate(ctx);
        UserComponent users = new UserComponent();
        users.setUserModel(model);
        return users;
    }

    @Test
    public void shippedUsersSignInWithTheirRoles() {
        UserComponent users = users(null);
        UserSession admin = users.login("Administrator", "admin", new SessionInfo("s1", "127.0.0.1"));
        assertTrue(admin.hasRole("Administrator"));
        assertEquals("Administrator", admin.getActiveRole());
        UserSession user = users.login("user", "user", new SessionInfo("s2", "127.0.0.1"));
        assertFalse(user.hasRole("Administrator"));
        assertTrue(users.isAuthenticated("s2"));
        users.logout("s2");
        assertNull(users.getUserSession("s2"));
    }

    @Test
    public void anotherUserSigningInOnTheSameSessionGetsHisOwnSession() {
        UserComponent users = users(null);
        users.login("Administrator", "admin", new SessionInfo("s", null));
        assertEquals("user", users.login("user", "user", new SessionInfo("s", null)).getUserName());
        assertEquals("user", users.getUserSession("s").getUserName());
    }

    @Test
    public void wrongPasswordAndUnknownUserAreRefused() {
        UserComponent users = users(null);
        for (String[] c : new String[][] {{"Administrator", "Admin"}, {"nobody", "admin"}}) {
            try {
                users.login(c[0], c[1], new SessionInfo("s", null));
                fail(c[0]);
            } catch (SecurityException expected) {
                assertFalse(users.isAuthenticated("s"));
            }
        }
    }

    @Test
    public void changedPasswordReplacesTheOldOneOnlyWithTheRightOldPassword() {
        UserComponent users = users(null);
        assertFalse(users.changePassword("user", "new", "wrong", null));
        assertTrue(users.changePassword("user", "new", "user", null));
        assertTrue(users.checkPassword("user", "new", null));
        assertFalse(users.checkPassword("user", "user", null));
    }

    @Test
    public void customConfigWithDisabledAndRolelessUsers() throws Exception {
        File appDir = Files.createTempDirectory("um").toFile();
        new File(appDir, "config").mkdirs();
        try (FileWriter w = new FileWriter(new File(appDir, "config/user-config.xml"))) {
            w.write("<userConfig><user name=\"off\" password=\"p\" enabled=\"false\"><role name=\"User\"/></user>"
                    + "<user name=\"bare\" password=\"p\"/>"
                    + "<user name=\"new\" password=\"p\" mustChangePassword=\"true\"><role name=\"User\"/></user></userConfig>");
        }
        UserComponent users = users(appDir.getPath());
        try {
            users.login("off", "p", new SessionInfo("a", null));
            fail();
        } catch (UserDisabledException expected) {
        }
        try {
            users.login("bare", "p", new SessionInfo("b", null));
            fail();
        } catch (UserHasNoRolesException expected) {
        }
        users.login("new", "p", new SessionInfo("c", null));
        assertTrue(users.checkIfUserMustChangePasswordAtNextLogon("c"));
        users.changePassword("new", "q", "p", null);
        assertFalse(users.checkIfUserMustChangePasswordAtNextLogon("c"));
    }

    @Test
    public void userSettingsWithSpacedKeysAndLineBreaksSurviveARestart() throws Exception {
        File file = File.createTempFile("settings", ".properties");
        BundleContext ctx = (BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(),
                new Class<?>[] {BundleContext.class}, (p, m, a) -> "getProperty".equals(m.getName()) ? file.getPath() : null);
        LocalUserSettingsFacade settings = new LocalUserSettingsFacade();
        settings.activate(ctx);
        settings.saveUserSettings("s", "user", "ui", Collections.singletonMap("a key", "line 1\nline 2=x"));
        settings.deactivate(ctx);
        settings = new LocalUserSettingsFacade();
        settings.activate(ctx);
        assertEquals("line 1\nline 2=x", settings.readUserSettings("s", "user", "ui").get("a key"));
        settings.deactivate(ctx);
    }
}
