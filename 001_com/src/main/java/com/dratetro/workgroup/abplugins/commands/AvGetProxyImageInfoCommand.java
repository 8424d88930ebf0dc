/*
 * Picks the icon image info for project and folder nodes, putting archive and special-folder icons
 * ahead of the inherited behaviour. The command's execute hands the node to a new nested visitor,
 * and the visit methods store their answer with setResult. For folders, each later step runs only
 * while getResult() is still null, so the first step that sets a result wins. Server capabilities
 * decide whether a folder is first handled like a database item, and folder properties choose
 * between the auto-archive, auto-transcode and plain folder icons.
 */
package com.dratetro.workgroup.abplugins.commands;

import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.net.URL;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import net.lorrerel.JXDK.AbstractAssetFolderNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.commands.GetProxyImageInfoCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.visitors.GetProxyImageInfoVisitor;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.ListBuilder;
import net.lorrerel.common.ResourceUtilities;

public class AvGetProxyImageInfoCommand extends GetProxyImageInfoCommand
{
    /**
     * Only whether these properties have a value matters to processSpecialFolders; what the value
     * is never affects the icon chosen.
     */
    private static final PropertyKey AUTOARCHIVE_FORWARD = PropertyKey.get("autoArchive", 16);
    private static final PropertyKey AUTOTRANSCODE_FORWARD = PropertyKey.get("autotranscode", 16);
    /**
     * Grouping both keys lets processSpecialFolders read them with a single getAll call instead of
     * two lookups.
     */
    private static final Collection<PropertyKey> KEYS = new ListBuilder<PropertyKey>().add(AUTOARCHIVE_FORWARD).add(AUTOTRANSCODE_FORWARD).create();
    private static final Logger LOG = Logger.getLogger(AvGetProxyImageInfoCommand.class.getName());

    public static GetProxyImageInfoCommand create()
    {
        return CommandFactory.getInstance().createParam(AvGetProxyImageInfoCommand.class);
    }

    @Override
    public Map<String, Object> execute(ResponseHandler responseHandler, Node node) throws CommandFailedException, OperationVetoException
    {
        // Each call builds its own visitor, so a result stored while visiting one node is never
        // returned for another.
        return (Map<String, Object>) new AvGetProxyImageInfoVisitor().execute(responseHandler, node);
    }

    private static class AvGetProxyImageInfoVisitor extends GetProxyImageInfoVisitor
    {
        @Override
        public void visitProject(ProjectNode node) throws CommandFailedException
        {
            // A null, disconnected or non-archive project goes to the inherited handling; only a
            // connected archive project gets the archive project icon, passing true where
            // processSpecialFolders passes its overrideNativeIcon flag.
            if ((node != null) && (node.isConnected()) && (AvUtil.isArchiveNode(node)))
            {
                URL url = getResourceURL("net.lorrerel.GUI.ThumbnailResource.ArchiveProject");
                setResult(getLocalImageInfo(url, IMAGE_TYPE_ICON, true));
            }
            else
            {
                super.visitProject(node);
            }
        }

        @Override
        public void visitVersionControlFolder(VersionControlFolderNode node) throws CommandFailedException
        {
            JXDKUtilities.getProjectNode(node);

            // if we are streamedPropertyPreview _and_ on a 64bit engine 
            if (isStreamedPropertyPreview(node) && is64BitEngine(node)) 
                visitDbItem(node);

            // The special-folder icons apply only when the database-item path set nothing, and the
            // base class decides only when both steps left the result null.
            if (getResult() == null){
                processSpecialFolders(node);
            }

            if (getResult() == null){
                super.visitVersionControlFolder(node);
            }
        }

        @Override
        public void visitAbstractAssetFolder(AbstractAssetFolderNode node) throws CommandFailedException
        {

            // Unlike version-control folders, asset folders take the database-item path on the
            // streamed-preview capability alone, without the 64-bit check.
            if (isStreamedPropertyPreview(node))
                visitDbItem(node);

            if (getResult() == null) {
                processSpecialFolders(node);
            }

            if (getResult() == null){
                super.visitAbstractAssetFolder(node);
            }
        }

        /**
         * A wrapper method which invokes specific methods for a given node type
         *
         * @param node data node
         * @throws CommandFailedException If retrieving properties or getting resources failed
         */
        private void processSpecialFolders(FolderNode node) throws CommandFailedException
        {
            URL url = null;
            boolean overrideNativeIcon = false;
            // Only archive folders set overrideNativeIcon to true; every other branch leaves it
            // false. When a folder has both autoArchive and autotranscode set, the autoArchive
            // test runs first, so the auto-archive icon is chosen.
            if (AvUtil.isArchiveNode(node))
            {
                url = getResourceURL("net.lorrerel.GUI.ThumbnailResource.ArchiveFolder");
                overrideNativeIcon = true;
            }
            else
            {
                PropertyMap propertyMap = node.properties().getAll(KEYS);
                String autoArchive = propertyMap.getString(AUTOARCHIVE_FORWARD, null);
                String autoTranscode = propertyMap.getString(AUTOTRANSCODE_FORWARD, null);
                if (autoArchive != null)
                    url = getResourceURL("net.lorrerel.GUI.ThumbnailResource.SpecialFolder.autoarchive");
                else if (autoTranscode != null)
                    url = getResourceURL("net.lorrerel.GUI.ThumbnailResource.SpecialFolder.autotranscode");
                else
                    url = getResourceURL("net.lorrerel.GUI.ThumbnailResource.AbstractFolder");
            }

            // url is null when getResourceURL could not resolve the chosen key; no result is set
            // then, so the calling visit method falls through to the base class.
            if (url != null)
            {
                setResult(getLocalImageInfo(url, IMAGE_TYPE_ICON, overrideNativeIcon));
            }
        }

        /**
         * Checks whether the server of this node only supports streamed property previews
         * @param node node whose server capabilities are checked
         * @return true or false depending on connection
         * @throws CommandFailedException If retrieving capabilities failed
         */
        private boolean isStreamedPropertyPreview(DbNode node) throws CommandFailedException
        {
            // Asks the node's connection for the server capability set each time and answers by
            // membership of a single flag.
            Set<CapabilityType> capabilityTypeSet = node.getConnection().getServerInfo().getCapabilities();
            return capabilityTypeSet.contains(CapabilityType.AA_STREAMED_PROPERTY_PREVIEW_ONLY_CAPABLE);
        }

        private boolean is64BitEngine(DbNode node) throws CommandFailedException
        {
            // Same lookup as isStreamedPropertyPreview but for the 64-bit flag;
            // visitVersionControlFolder needs both flags before it takes the database-item path.
            Set<CapabilityType> capabilityTypeSet = node.getConnection().getServerInfo().getCapabilities();
            return capabilityTypeSet.contains(CapabilityType.X64_BIT_CAPABLE);
        }

        /**
         * Convert the resource located under {@code configKey} in the configuration files
         * into an URL.
         *
         * @param configKey key to receive resource name in the configuration file
         * @return URL or null
         */
        private URL getResourceURL(String configKey)
        {
            // The lookup has two steps: the configuration maps the key to a resource name, which
            // is then resolved through this class's class loader. A missing configuration entry
            // logs a warning and yields null instead of throwing.
            String resourceKey = Configuration.getInstance().getString(configKey);
            if (resourceKey == null)
            {
                LOG.warning("Cannot not resolve resource because it is not configured. Configuration Key: " + configKey);
                return null;
            }

            return ResourceUtilities.getResourceURL(resourceKey, getClass().getClassLoader());
        }
    }
}
