/*
 * Asks the server named by the caller for its workspace list, using a user name and password
 * supplied before execution. The response is copied into local Result objects. The caller sets
 * server name, user name and password through the setters, then calls execute(). execute() binds
 * the project from the given node before building the request. The returned list is read-only. The
 * int constants give names to the server-type and permission codes carried in each Result.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeAccessor;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.requests.GetWorkspacesRequest;
import net.lorrerel.JXDK.connection.requests.GetWorkspacesResponse;
import net.lorrerel.common.ToStringHelper;

import org.apache.commons.collections15.CollectionUtils;
import org.apache.commons.collections15.Transformer;

/**
 * This command retrieves the names of all workspaces that are defined in connected server. The credentials required for the connection are
 * received as a secondary input.<br/>
 * The output is a List of {@link Result} instances, encapsulating server of origin and workspace details.
 */
public class AvGetWorkspaceListCmd extends AvCommand<List<AvGetWorkspaceListCmd.Result>> {

    /**
     * Encapsulates the Workspace server, the workspace name and permissions of the authenticating user
     */
    public static class Result {
        /**
         * Immutable snapshot of one workspace entry. Its four values are copied from a response
         * entry and have no setters.
         */
        private String serverName;
        private int serverType;
        private String workspaceName;
        private int permission;

        protected Result(String serverName, int serverType, String workspaceName, int permission) {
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

        @Override
        public String toString() {
            return new ToStringHelper(this).append("serverName", serverName).append("serverType", serverType)
                    .append("workspaceName", workspaceName).append("permission", permission).toString();
        }
    }

    /**
     * Instances come from the CommandFactory rather than the public constructor, the same way the
     * other interface commands are created.
     */
    public static AvGetWorkspaceListCmd create() {
        return CommandFactory.getInstance().createParam(AvGetWorkspaceListCmd.class);
    }

    /**
     * Request inputs. Each is passed to the request builder exactly as set, so unset ones go
     * through as null.
     */
    private String serverName;
    private String userName;
    private String password;

    /**
     * Codes for comparing with Result.getServerType(), e.g. 1 means SERVERTYPEFLOCK.
     */
    public static final int SERVERTYPEUNITY = 0;
    public static final int SERVERTYPEFLOCK = 1;

    /**
     * Codes for comparing with Result.getPermission(), ranging from 0 (no access) to 2
     * (read/write).
     */
    public static final int WSPERMISSIONNOACCESS = 0;
    public static final int WSPERMISSIONREADONLY = 1;
    public static final int WSPERMISSIONREADWRITE = 2;

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public List<Result> execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        // This must come before the request is built, because getProjectNode() on the next line
        // reads the value set here.
        setProjectNode(node);
        // An empty anonymous NodeAccessor subclass gives access to the requests() builder for the
        // project. The chain fills in server, user and password on a workspaces request.
        GetWorkspacesRequest requests = new NodeAccessor() {
        }.requests(getProjectNode()).getWorkspaces().serverName(serverName).userName(userName).password(password);
        // execute() on the request is cast to GetWorkspacesResponse. Each of its workspace entries
        // is turned into one local Result, field by field.
        Collection<Result> results = CollectionUtils.collect(((GetWorkspacesResponse) requests.execute()).workspaces(),
                new Transformer<GetWorkspacesResponse.Result, AvGetWorkspaceListCmd.Result>() {
                    @Override
                    public AvGetWorkspaceListCmd.Result transform(GetWorkspacesResponse.Result input) {
                        return new AvGetWorkspaceListCmd.Result(input.getServerName(), input.getServerType(), input.getWorkspaceName(),
                                input.getPermission());
                    }
                });
        // collect returns a plain Collection, so it is copied into an ArrayList to meet the List
        // return type, then wrapped read-only.
        return Collections.unmodifiableList(new ArrayList<Result>(results));
    }

}
