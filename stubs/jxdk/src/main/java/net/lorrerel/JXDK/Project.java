/* Stand-in for the client SDK's project descriptor: server name, project name and server type. */
package net.lorrerel.JXDK;

import java.net.InetAddress;

public class Project {
    public enum ServerType { ALIENBRAIN, UNKNOWN }

    private final String serverName;
    private final String name;
    private ServerType serverType = ServerType.UNKNOWN;

    public Project(InetAddress serverAddress, String serverName, String name) {
        this.serverName = serverName;
        this.name = name;
    }

    public String getServerName() {
        return serverName;
    }

    public String getName() {
        return name;
    }

    public ServerType getServerType() {
        return serverType;
    }

    public void setServerType(ServerType serverType) {
        this.serverType = serverType;
    }
}
