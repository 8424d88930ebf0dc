/* Stand-in for the client SDK's server node factory: the server node of a database server, null when none answers. */
package net.lorrerel.JXDK;

import net.lorrerel.JXDK.connection.AssetDatabase;

public final class ServerNodeFactory {
    private ServerNodeFactory() {
    }

    public static ServerNode createServer(String name, String host, Project.ServerType type, UserAuthentification auth) {
        AssetDatabase db = AssetDatabase.find(host);
        return db == null ? null : new ServerNode(name, db, type, auth);
    }

    public static ServerNode createServer(String name, String host, UserAuthentification auth) {
        return createServer(name, host, Project.ServerType.UNKNOWN, auth);
    }
}
