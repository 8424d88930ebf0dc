/* Stand-in for the client SDK's GetWorkspacesResponse: a request to the asset database, answered from the in-memory database. */
package net.lorrerel.JXDK.connection.requests;

import java.util.*;

import net.lorrerel.JXDK.*;
import net.lorrerel.JXDK.collections.*;
import net.lorrerel.JXDK.connection.*;

public class GetWorkspacesResponse {
    /** One workspace of a storage server. */
    public static class Result {
        private final String serverName;
        private final int serverType;
        private final String workspaceName;
        private final int permission;

        public Result(String serverName, int serverType, String workspaceName, int permission) {
            this.serverName = serverName;
            this.serverType = serverType;
            this.workspaceName = workspaceName;
            this.permission = permission;
        }

        public String getServerName() {
            return serverName;
        }

        public int getServerType() {
            return serverType;
        }

        public String getWorkspaceName() {
            return workspaceName;
        }

        public int getPermission() {
            return permission;
        }
    }

    private final List<Result> workspaces;

    public GetWorkspacesResponse(List<Result> workspaces) {
        this.workspaces = workspaces;
    }

    public List<Result> workspaces() {
        return workspaces;
    }
}
