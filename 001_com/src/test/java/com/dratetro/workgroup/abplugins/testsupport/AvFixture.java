package com.dratetro.workgroup.abplugins.testsupport;

import org.junit.After;
import org.junit.Before;

import com.dratetro.workgroup.abplugins.example.AssetCommandsExample;
import com.dratetro.workgroup.abplugins.metadata.UID;
import com.dratetro.workgroup.abplugins.util.AvConnection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.AssetDatabase;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.MobCommands;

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

    /** The full id of a clip record (mob) from its short form, e.g. "1.100.2". */
    public static String id(String shortId) {
        return new UID(shortId).toAAFIDString();
    }

    /** The asset node of the clip record (mob) with the short id. */
    protected DbNode clip(String shortId) throws Exception {
        return project.getConnection().node(new Handle(MobCommands.mob(store, id(shortId), false).id));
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
