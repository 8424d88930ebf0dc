/* Stand-in for the client SDK's request for the workspaces of a storage server that a user may use. */
package net.lorrerel.JXDK.connection.requests;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;

public class GetWorkspacesRequest {
    /** Server type of a storage server; permission to read and write. */
    public static final int STORAGE_SERVER = 1;
    public static final int READ_WRITE = 3;

    private final DbNode node;
    private String serverName;
    private String userName;
    private String password;

    public GetWorkspacesRequest(DbNode node) {
        this.node = node;
    }

    public GetWorkspacesRequest serverName(String s) {
        serverName = s;
        return this;
    }

    public GetWorkspacesRequest userName(String u) {
        userName = u;
        return this;
    }

    public GetWorkspacesRequest password(String p) {
        password = p;
        return this;
    }

    public GetWorkspacesResponse execute() throws CommandFailedException {
        List<GetWorkspacesResponse.Result> l = new ArrayList<GetWorkspacesResponse.Result>();
        for (Map.Entry<String, List<String>> e : node.getConnection().store().workspaces().entrySet()) {
            if (serverName == null || serverName.equals(e.getKey())) {
                for (String w : e.getValue()) {
                    l.add(new GetWorkspacesResponse.Result(e.getKey(), STORAGE_SERVER, w, READ_WRITE));
                }
            }
        }
        return new GetWorkspacesResponse(l);
    }
}
