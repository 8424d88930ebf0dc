package com.dratetro.workgroup.abplugins.testsupport;

import org.junit.After;
import org.junit.Before;

import com.dratetro.workgroup.abplugins.example.AssetCommandsExample;
import com.dratetro.workgroup.abplugins.util.AvConnection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.AssetDatabase;

/** Base of the tests on the in-memory database: seeded with the example project, users and clips, logged in as editor. */
public abstract class AvFixture {
    protected final ResponseHandler handler = new ResponseHandler();
    protected AssetDatabase.Store store;
    protected AvConnection connection;
    protected ProjectNode project;

    @Before
    public void seedAndLogin() throws Exception {
        store = seed();
        addRecords();
        connection = connect("editor", "secret");
        project = connection.getProjectNode();
    }

    @After
    public void logout() {
        connection.logout();
    }

    /** Records a test adds to the seeded store before the login. */
    protected void addRecords() throws Exception {
    }

    public static AssetDatabase.Store seed() {
        AssetDatabase.reset();
        return AssetCommandsExample.seed();
    }

    public static AvConnection connect(String user, String password) throws CommandFailedException {
        AvConnection c = new AvConnection();
        c.init(AssetCommandsExample.SERVER, AssetCommandsExample.PROJECT);
        c.login(user, password, null);
        return c;
    }
}
