/* Stand-in for the client SDK's server node: an asset-database server with its projects as children. */
package net.lorrerel.JXDK;

import java.util.ArrayList;
import java.util.List;

import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;
import net.lorrerel.JXDK.connection.AssetDatabase;

public class ServerNode {
    private final String name;
    private final AssetDatabase database;
    private final Project.ServerType serverType;
    private final UserAuthentification authentification;
    private boolean loggedIn;

    ServerNode(String name, AssetDatabase database, Project.ServerType serverType, UserAuthentification authentification) {
        this.name = name;
        this.database = database;
        this.serverType = serverType;
        this.authentification = authentification;
    }

    public void login(ResponseHandler handler) throws CommandFailedException {
        loggedIn = true;
    }

    /** The projects of the server, as project nodes not yet logged in. */
    public NodeCollection children() throws CommandFailedException {
        if (!loggedIn) {
            throw new CommandFailedException("not logged in to server " + name);
        }
        List<Node> l = new ArrayList<Node>();
        for (String p : database.projectNames()) {
            Project project = new Project(null, database.getServerName(), p);
            project.setServerType(serverType);
            l.add(new ProjectNode(project, authentification, null));
        }
        return new NodeListNodeCollection(l);
    }
}
