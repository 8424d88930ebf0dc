/*
 * Checks mobs into a local bin the same way as the single-result local bin command, but returns a
 * list of monikers instead of one link node. Callers get an instance from create(), set the local
 * project and bin (and optionally the machine name) plus the inherited check-in settings, then
 * call execute. execute stores the project node resolved from the given node and builds a
 * LOCAL_BIN CheckInMobCommand from the inherited settings. It adds the origin values as mob
 * attributes, runs the command on the project node, and turns every resulting link node into a
 * Result through getEditorResultList. A missing project or bin throws before any check-in.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;

import java.util.List;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CheckInMobCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.common.MapBuilder;

/**
 * Command to check in mobs to a local bin.<br>
 * The original project, bin and machine name are stored as mob attributes; the link and version monikers of the
 * checked-in nodes are returned.
 */
@SuppressWarnings("ClassWithoutLogger")
public final class AvCheckinLocalBinMCmd extends AvCheckinParam<List<AvCheckinParam.Result>> {
    private static final Logger LOG = Logger.getLogger(AvCheckinLocalBinMCmd.class.getName());

    /**
     * Required by execute together with localBin; a null in either one sends execute to the error
     * branch.
     */
    private String localProject;
    private String localBin;
    /**
     * Optional; stored as a mob attribute only when it is non-null and non-empty.
     */
    private String machineName;

    /**
     * Instances come only from the command factory, because the constructor is private.
     */
    public static AvCheckinLocalBinMCmd create() {
        return CommandFactory.getInstance().createParam(AvCheckinLocalBinMCmd.class);
    }

    private AvCheckinLocalBinMCmd() {
    }

    public String getLocalProject() {
        return localProject;
    }

    public void setLocalProject(String project) {
        localProject = project;
    }

    public String getLocalBin() {
        return localBin;
    }

    public void setLocalBin(String bin) {
        localBin = bin;
    }

    public String getMachineName() {
        return machineName;
    }

    public void setMachineName(String name) {
        machineName = name;
    }

    @Override
    public List<AvCheckinParam.Result> execute(ResponseHandler handler, Node node)
            throws CommandFailedException, OperationVetoException {

        LOG.finest("AvCheckinLocalBinMCmd::execute");
        LOG.finest("localProject=" + localProject);
        LOG.finest("localBin=" + localBin);

        /** If no handler was provided, uses the null response handler instead. */
        if (handler == null) {
            LOG.warning("Command called without a response handler.");
            handler = ResponseHandler.NULL_RESPONSE_HANDLER;
        }

        /** Caches the project node for all functions of this class. */
        setProjectNode(JXDKUtilities.getProjectNode(node));

        // Both values must be non-null; an empty string still passes this check and is stored as
        // an attribute as it is.
        if (localProject != null && localBin != null) {

            /** Calls CheckInMobCommand to do the actual local bin check-in. */
            CheckInMobCommand cmd = CheckInMobCommand.create(CheckInMobCommand.CheckInType.LOCAL_BIN);
            cmd.setBinaryFile(getBinaryFile());

            // Setting the headframe file only when it is present leaves the inner command's own
            // value untouched when it is absent.
            if (getHeadframeFile() != null) {
                cmd.setHeadframeFile(getHeadframeFile());
            }

            // Storage servers are fetched from the project on every call; nothing is cached
            // between executions.
            cmd.setStorageServers(getStorageServers(getProjectNode()));
            // Only the exact string "T" enables the override; "F", lowercase "t" and null all
            // disable it.
            cmd.setOverrideUserProp("T".equals(getOverrideUserProp()));
            cmd.setUpdatePrincipalMobOnly(getUpdatePrincipalMobOnly());
            cmd.setReferencedMob(isReferencedMob());
            cmd.setAMAMob(isAMAMob());

            MapBuilder<PropertyKey, String> mobAttributes = new MapBuilder<PropertyKey, String>()
                    .put(getSystemProperty("OriginalProject"), localProject)
                    .put(getSystemProperty("OriginalBin"), localBin);
            // Skipping a null or empty machine name leaves two attributes, OriginalProject and
            // OriginalBin.
            if (machineName != null && machineName.length() > 0) {
                mobAttributes.put(getSystemProperty("OriginalMachineName"), machineName);
            }
            cmd.setMobAttributes(mobAttributes.create());

            // Runs against the cached project node rather than the node argument, so a bin node
            // passed in still checks into its project.
            final List<LinkNode> linkNodes = cmd.execute(handler, getProjectNode());
            // Unlike the single-result variant, every link node is kept, each becoming one Result
            // in the same order; an empty list yields an empty result list, not null.
            return getEditorResultList(linkNodes);
        } else {
            /** Cannot proceed if initial validation fails. */
            String errorStr = InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
            LOG.severe(errorStr);
            throw new CommandFailedException(errorStr);
        }
    }

    /**
     * Prefixes the name with the system property namespace; for example, "OriginalProject" becomes
     * "com.dratetro.workgroup.Property.System.OriginalProject".
     */
    private static PropertyKey getSystemProperty(String name) {
        final String systemPropertyName = "com.dratetro.workgroup.Property.System." + name;
        return PropertyKey.get(systemPropertyName, 16);
    }

}
