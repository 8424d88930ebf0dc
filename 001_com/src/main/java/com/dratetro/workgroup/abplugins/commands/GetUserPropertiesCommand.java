/*
 * Asks the server for the user property definition nodes of the project that holds a given node,
 * filtered by a name prefix and two retrieval flags. The results come back as raw nodes, as a list
 * of names, or as a map from key to properties. Every variant resolves the project and sends the
 * request through getUserPropertyNodes. The name and map variants then walk the returned
 * collection with a small callback command through the private foreach. That helper logs a warning
 * for one specific server error code and ends the walk, returning what was collected so far.
 */
package com.dratetro.workgroup.abplugins.commands;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.requests.GetUserPropertiesRequest;
import net.lorrerel.JXDK.connection.requests.GetUserPropertiesResponse;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.common.ToStringHelper;

/**
 * A command to retrieve properties from a user.
 * 
 */
public class GetUserPropertiesCommand implements Command<List<String>>, Param {

    private static final Logger LOG = Logger.getLogger(GetUserPropertiesCommand.class.getName());

    public static final PropertyKey ENABLED_KEY = PropertyNode.ENABLED_KEY;

    /**
     * Sent to the server as setRetrieveEnabledAndDisabled; false unless changed before execution.
     */
    private boolean retrieveEnabledAndDisabled = false;

    private boolean retrieveHasCustomAttributeValue = false;

    /**
     * Only properties whose names start with this text are requested; it can be changed through
     * setPrefix.
     */
    private String prefix = "com.dratetro.workgroup.Property.User.";

    private GetUserPropertiesCommand() {
    }

    public static GetUserPropertiesCommand create() {
        return CommandFactory.getInstance().createParam(GetUserPropertiesCommand.class);
    }

    @Override
    public List<String> execute(ResponseHandler responseHandler, Node node) throws CommandFailedException,
        OperationVetoException {
        return executeGetUserProperties(responseHandler, node);
    }

    public List<String> executeGetUserProperties(ResponseHandler responseHandler, Node node)
        throws CommandFailedException, OperationVetoException {
        final List<String> propertyNames = new ArrayList<String>();

        // This goes through the public executeGetUserPropertyNodes, so a subclass that overrides
        // it also changes the names returned here, while executeGetUserPropertyInfos calls
        // getUserPropertyNodes directly.
        NodeCollection collection = executeGetUserPropertyNodes(responseHandler, node);
        Command<Void> getPropertyNamesCommand = new Command<Void>() {

            @Override
            public Void execute(ResponseHandler handler, Node node) throws CommandFailedException,
                OperationVetoException {
                // Names are added in the order in which the collection's foreach visits the nodes.
                propertyNames.add(node.getName());
                return null;
            }
        };

        foreach(collection, getPropertyNamesCommand, responseHandler);

        return propertyNames;
    }

    public Map<PropertyKey, NodeProperties> executeGetUserPropertyInfos(ResponseHandler responseHandler, Node node)
        throws CommandFailedException, OperationVetoException {

        final Map<PropertyKey, NodeProperties> propertyInfos = new HashMap<PropertyKey, NodeProperties>();

        NodeCollection collection = getUserPropertyNodes(responseHandler, node);

        Command<Void> getPropertyInfosCommand = new Command<Void>() {

            @Override
            public Void execute(ResponseHandler handler, Node node) throws CommandFailedException,
                OperationVetoException {
                // Each node's name becomes its PropertyKey; when two nodes share a name, the later
                // one replaces the earlier in the HashMap.
                propertyInfos.put(PropertyKey.get(node.getName()), node.properties());
                return null;
            }
        };

        foreach(collection, getPropertyInfosCommand, responseHandler);

        return propertyInfos;
    }

    private void foreach(NodeCollection collection, Command<Void> command, ResponseHandler responseHandler)
        throws CommandFailedException, ServerCommandFailedException {
        try {
            // If the walk is vetoed the exception is dropped, and whatever was collected before it
            // is returned.
            collection.foreach(responseHandler, command);
        } catch (OperationVetoException ex) {
        } catch (ServerCommandFailedException e) {
            // This one error code is logged as "no properties set" and handled like an empty
            // result; any other server failure is rethrown to the caller.
            if (e.getErrorCode() == -1986461616) {
                LOG.log(Level.WARNING, "no properties set");
            } else {
                throw e;
            }
        }
    }

    public NodeCollection executeGetUserPropertyNodes(ResponseHandler responseHandler, Node node)
        throws CommandFailedException, OperationVetoException {
        return getUserPropertyNodes(responseHandler, node);
    }

    protected NodeCollection getUserPropertyNodes(ResponseHandler responseHandler, Node node)
        throws CommandFailedException, OperationVetoException {
        // A ProjectNode is used as it is; any other node is mapped to its enclosing project.
        ProjectNode project = node instanceof ProjectNode ? (ProjectNode) node : JXDKUtilities.getProjectNode(node);
        if (project == null) {
            // A node that resolves to no project fails here with a message naming that node.
            throw new CommandFailedException("Resolving project node for '" + node + "' fails.");
        }

        GetUserPropertiesRequest request = CommandsNodeAccessor.instance.requests(project).getUserPropertyInfo();
        // The flags are read through their getters, so their values at the moment of this call
        // decide the request.
        GetUserPropertiesResponse response =
            request.setPropertyNamePrefix(prefix).setRetrieveEnabledAndDisabled(isRetrieveEnabledAndDisabled())
                .setRetrieveHasCustomAttributeValue(isRetrieveHasCustomAttributeValue()).execute();
        return response.nodes();
    }

    public boolean isRetrieveEnabledAndDisabled() {
        return retrieveEnabledAndDisabled;
    }

    public void setRetrieveEnabledAndDisabled(boolean retrieveEnabledAndDisabled) {
        this.retrieveEnabledAndDisabled = retrieveEnabledAndDisabled;
    }

    public boolean isRetrieveHasCustomAttributeValue() {
        return retrieveHasCustomAttributeValue;
    }

    public void setRetrieveHasCustomAttributeValue(boolean retrieveHasCustomAttributeValue) {
        this.retrieveHasCustomAttributeValue = retrieveHasCustomAttributeValue;
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).toString();
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * set the prefix to get the properties for (default value = 'com.dratetro.workgroup.Property.User.')
     */
    public void setPrefix(String prefix) {
        // No null check is made; the value goes into the request unchanged.
        this.prefix = prefix;
    }
}
