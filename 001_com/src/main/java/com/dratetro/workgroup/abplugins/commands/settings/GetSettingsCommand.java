/*
 * Replaces the library settings command so that any workspaces in the returned settings are
 * converted to UNC form. internalCommand builds a visitor that picks the request by node type.
 * Users are queried with the everyone flag off, folders with it on, and any other node gets an
 * empty map without a server request. The keys, the direct flag and the unregistered-settings flag
 * come from the outer command at execute time.
 */
package com.dratetro.workgroup.abplugins.commands.settings;

import com.dratetro.workgroup.abplugins.util.AvUtil;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.connection.requests.GetSettingsResponse;

/**
 * Command to get settings of a node.
 * <p>
 * Workspaces in the returned settings are converted to UNC workspaces.
 */
public class GetSettingsCommand extends net.lorrerel.JXDK.commands.GetSettingsCommand {

    @Override
    protected AbstractVisitorCommand<PropertyMap> internalCommand() {

        // A new visitor is built on each call. It reads the outer command's options through
        // GetSettingsCommand.this, so option changes made before execute take effect.
        return new AbstractVisitorCommand<PropertyMap>() {

            public void visitUser(final UserNode node)
            throws CommandFailedException, OperationVetoException {
                // User nodes request their settings with everyone set to false.
                setResult(getSettings(node, false));
            }

            public void visitFolder(final FolderNode node)
            throws CommandFailedException, OperationVetoException {
                // Folder nodes request their settings with everyone set to true.
                setResult(getSettings(node, true));
            }

            public void visitNode(final Node node)
            throws CommandFailedException, OperationVetoException {
                // Any other node type yields PropertyMap.EMPTY_MAP and sends no request.
                setResult(PropertyMap.EMPTY_MAP);
            }

            private PropertyMap getSettings(final DbNode node, boolean everyone)
            throws CommandFailedException, OperationVetoException {
                // The request carries the outer command's keys and flags unchanged; only the
                // everyone flag depends on the node type.
                final GetSettingsResponse response = getNodeAccessor().requests(node)
                    .getSetting()
                    .everyone(everyone)
                    .settings(GetSettingsCommand.this.getKeys())
                    .setDirect(GetSettingsCommand.this.isDirect())
                    .acceptUnregisteredSettings(GetSettingsCommand.this.isAcceptUnregisteredSettings())
                    .execute();

                // The raw results go through AvUtil with the node's project node before they
                // become the command's result.
                return AvUtil.convertWorkspaceToUNCWorkspace(JXDKUtilities.getProjectNode(node), response.results());
            }
        };
    }
}
