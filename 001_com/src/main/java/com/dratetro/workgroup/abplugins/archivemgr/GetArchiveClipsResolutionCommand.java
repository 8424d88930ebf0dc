/*
 * Collects the video file mobs that belong to the archive copies of selected clips.
 * executeGetResolutions first calls initNodes, which takes the project of the first selected node,
 * resolves the archive project and installs a default filter; resolving the archive project logs
 * into the archive server when needed. It then walks each selected node with FolderNodesVisitor,
 * which descends through version-control folders and runs this command on files and resolvable
 * links. The inherited execute sends file mobs to visitFileMob and recurses through mob relations,
 * while the overridden getMasterMobChildren substitutes the dependencies of the same-named clip in
 * the archive project. Accepted file mobs accumulate in resultSet, and any archive connection is
 * logged out when the walk ends.
 */
package com.dratetro.workgroup.abplugins.archivemgr;

import com.dratetro.workgroup.abplugins.commands.AbstractMobVisitorCommand;
import com.dratetro.workgroup.abplugins.util.AvConnection;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.abplugins.util.FileMobOnlineStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.Children;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.filters.MimeTypeNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.JXDK.ref.DependencyType;
import net.lorrerel.JXDK.visitors.DefaultNodeVisitor;
import net.lorrerel.common.Log;

public class GetArchiveClipsResolutionCommand extends AbstractMobVisitorCommand
{
    /**
     * Recreated on each executeGetResolutions call, so results from an earlier run are not carried
     * over.
     */
    private List<Node> resultSet;
    /**
     * Stays null until setNodeFilter is called or initNodes falls back to FileMobClipFilter.
     */
    private NodeFilter nodeFilter;
    /**
     * Either set by setArchiveProject, which bypasses any server login, or filled by
     * resolveArchiveProject on the first run; once set it is reused by later runs.
     */
    private ProjectNode archiveProject;
    private ProjectNode onLineProject;
    /**
     * Non-null only while a login opened by resolveArchiveProject is active; the finally block of
     * executeGetResolutions logs it out and clears it.
     */
    private AvConnection connection = null;
    public int notfound = 0;

    public GetArchiveClipsResolutionCommand() throws CommandFailedException
    {
    }

    @Override
    protected NodeCollection getMasterMobChildren(DbNode dbNode) throws CommandFailedException,
            OperationVetoException
    {
        // The master mob is matched by name against the first asset file node of that name in the
        // archive project; with no match the recursion gets an empty collection and stops at this
        // master mob.
        Node archiveClip = AvUtil.findFirstAbstractAssetFileNode(archiveProject, dbNode.getName());

        return null == archiveClip ? NodeCollection.EMPTY_COLLECTION
                                   : archiveClip
                                           .dependencies()
                                           .usage("Physical_Mob_Dependency")
                                           .type(DependencyType.TYPE_FORWARD_LINK);
    }

    @SuppressWarnings("unchecked")
    public List executeGetResolutions(ResponseHandler responseHandler, List nodes)
            throws CommandFailedException, OperationVetoException
    {

        try
        {

            // Must run before the loop because it creates resultSet and the default filter that
            // visitFileMob relies on, and it throws on a null or empty list before any connection
            // is opened.
            initNodes(nodes);
            GetArchiveClipsResolutionCommand.FolderNodesVisitor folderNodesVisitor = new GetArchiveClipsResolutionCommand.FolderNodesVisitor(responseHandler,
                                                                                                                                              this);

            // process selection
            for (Iterator iter = nodes.iterator(); iter.hasNext();)
            {
                Node asset = (Node) iter.next();
                responseHandler.fireOperationEvent(asset, "", true);
                asset.accept(folderNodesVisitor);
            }
        }

        finally
        {

            // Runs even when the walk throws, so a login made by resolveArchiveProject is released
            // before the exception propagates.
            if (null != connection)
            {
                connection.logout();
                connection = null;
            }
        }

        // Callers get a read-only view over this run's list; the next run assigns a new list
        // instead of modifying this one.
        return Collections.unmodifiableList(resultSet);
    }

    /**
     * Sets the node filter that decides which file mobs are collected. If none is set, a {@link FileMobClipFilter} is used.
     * 
     * @param nodeFilter The {@link NodeFilter}.
     * @throws CommandFailedException if the node filter is null
     */
    public void setNodeFilter(NodeFilter nodeFilter) throws CommandFailedException
    {
        if (nodeFilter == null)
        {
            throw new CommandFailedException("input nodeFilter is null");
        }
        this.nodeFilter = nodeFilter;
    }

    /**
     * A project set here makes initNodes skip the archive server connection entirely.
     */
    public void setArchiveProject(ProjectNode archiveProject) throws CommandFailedException
    {
        if (archiveProject == null)
        {
            throw new CommandFailedException("input projectNode is null");
        }

        if (!AvUtil.isArchiveNode(archiveProject))
        {
            throw new CommandFailedException("input is not an Archive project");
        }
        this.archiveProject = archiveProject;
    }

    private void initNodes(List nodes) throws CommandFailedException
    {
        if (null == nodes || 0 == nodes.size())
        {
            throw new CommandFailedException("input nodes is null");
        }

        // Only the first node decides the online project; the other selected nodes are not checked
        // against it.
        this.onLineProject = JXDKUtilities.getProjectNode((Node) nodes.get(0));
        resolveArchiveProject(onLineProject);

        if (null == nodeFilter)
        {
            nodeFilter = new GetArchiveClipsResolutionCommand.FileMobClipFilter();
        }

        resultSet = new ArrayList<Node>();
    }

    private void resolveArchiveProject(ProjectNode projectNode) throws CommandFailedException
    {
        // With no archive project given, an online project that is itself an archive node is used
        // directly. Otherwise the archive host is read from the project's properties, and a new
        // AvConnection logs in with the project user's name, encrypted password and method.
        if (null == this.archiveProject)
        {
            if (!AvUtil.isArchiveNode(projectNode))
            {
                String archiveServerHost = projectNode
                        .properties()
                        .getString(AvPropertyKeys.ARCHIVEHOSTNAMEDIRECT);
                UserAuthentification userAuth = projectNode.getAuthentification();

                connection = new AvConnection();
                connection.init(archiveServerHost, "AvidAM");
                Log.writeDebug("resolveArchiveProject host:" + archiveServerHost); //$NON-NLS-1$

                connection.login(userAuth.getUserName(),
                                 userAuth.getEncryptedPassword(),
                                 userAuth.getMethod());
                connection.getProjectNode();

                this.archiveProject = connection.getProjectNode();
            }
            else
            {
                this.archiveProject = projectNode;
            }
        }
    }

    /**
     * Reached through the inherited execute for nodes with the file mob MIME type; results are not
     * de-duplicated, so a node reached twice is added twice.
     */
    protected void visitFileMob(ResponseHandler handler, Node node) throws CommandFailedException
    {
        if (nodeFilter.accept(node))
        {
            resultSet.add(node);
        }
    }

    /**
     * Does nothing before the children are visited.
     */
    protected void pushDown(ResponseHandler handler, Node node)
    {
    }

    /**
     * Does nothing after the children are visited.
     */
    protected void popUp(ResponseHandler handler, Node node) throws CommandFailedException
    {
    }

    /**
     * Returns a shallow copy of this instance. See also {@link java.lang.Object#clone()}.
     * 
     * @return a new instance sharing the properties of this one.
     */
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException ex)
        {
            // Turns the checked CloneNotSupportedException into an AssertionError so callers need
            // no checked handling.
            throw new AssertionError(ex);
        }
    }

    /**
     * A filter that accepts only online FileMobs whose track type starts with "V".
     */
    static public class FileMobClipFilter extends MimeTypeNodeFilter
    {

        /**
         * For example a track type of "V1" is accepted while "A1", a missing value or an offline
         * node is refused; only the null and offline cases write the debug message.
         */
        public boolean accept(Node node) throws CommandFailedException
        {
            if (null == node || !FileMobOnlineStatus.isOnline(node))
            {
                Log.writeDebug("GetArchiveClipsResolutionCommand: refused offline clip");
                return false;
            }

            String trackType = node
                    .properties()
                    .getString(AvPropertyKeys.TRACKTYPEDIRCT, null);

            return trackType == null ? false : trackType.startsWith("V");
        }
    }

    /**
     * Folders are expanded here, while files and links are handed to the enclosing command, whose
     * execute does the mob-level recursion.
     */
    private class FolderNodesVisitor extends DefaultNodeVisitor
    {
        private final ResponseHandler responseHandler;

        private final Command cmd;

        public FolderNodesVisitor(ResponseHandler responseHandler, Command cmd)
        {
            this.responseHandler = responseHandler;
            this.cmd = cmd;
        }

        public void visitVersionControlFolder(VersionControlFolderNode node)
                throws CommandFailedException,
                OperationVetoException
        {

            // process children
            Children children = node.children();
            children.updateIfNeeded(false);
            // The loop iterates over a snapshot copy rather than the live Children object while
            // each child is visited.
            ArrayList copy = new ArrayList(children.size());
            Algorithms.toCollection(children, copy);

            responseHandler.fireOperationEvent(node, "", true);

            for (Iterator i = copy.iterator(); i.hasNext();)
            {

                Node child = (Node) i.next();
                child.accept(this);
            }
        }

        public void visitAbstractAssetFile(AbstractAssetFileNode node)
                throws CommandFailedException,
                OperationVetoException
        {
            // Asset files and version-control files go straight to the command, which resolves
            // them through checkNode and returns them unchanged when their handle is invalid.
            cmd.execute(responseHandler, node);
        }

        public void visitVersionControlFile(VersionControlFileNode node)
                throws CommandFailedException,
                OperationVetoException
        {
            cmd.execute(responseHandler, node);

        }

        /**
         * @param node
         * @throws OperationVetoException
         * @throws CommandFailedException
         */
        public void visitLink(LinkNode node) throws CommandFailedException, OperationVetoException
        {

            // Links without a target are skipped without an event; otherwise the link itself, not
            // its target, is passed on, and checkNode resolves it through AvUtil.resolveNode.
            Node target = node.getTarget();
            if (target == null)
            {
                return;
            }

            responseHandler.fireOperationEvent(node, "", true);

            cmd.execute(responseHandler, node);
        }
    }

}
