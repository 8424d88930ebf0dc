/*
 * Checks a single mob into a local bin by setting up and running a CheckInMobCommand of type
 * LOCAL_BIN. Callers get an instance from create(), set the local project and bin (and optionally
 * the machine name) along with the inherited check-in settings, then call execute. execute
 * resolves the project node from the given node and stores it with setProjectNode. It then copies
 * the inherited settings onto the inner command and attaches project, bin and machine name as mob
 * attributes. It returns the first link node produced, or null when none is, and a missing project
 * or bin makes it fail before any check-in starts.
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
 * Command to check in one mob to a local bin.<br>
 * The original project, bin and machine name are stored as mob attributes.
 */
@SuppressWarnings("ClassWithoutLogger")
public final class AvCheckinLocalBinCmd extends AvCheckinParam<LinkNode> {
    private static final Logger LOG = Logger.getLogger(AvCheckinLocalBinCmd.class.getName());
    /**
     * Required by execute together with localBin; if either is null, execute throws
     * CommandFailedException instead of checking in.
     */
    private String localProject;
    private String localBin;
    /**
     * Optional; written as a mob attribute only when it is non-null and non-empty.
     */
    private String machineName;

    /**
     * The constructor is private, so outside callers can only get an instance through the command
     * factory here.
     */
    public static AvCheckinLocalBinCmd create() {
        return CommandFactory.getInstance().createParam(AvCheckinLocalBinCmd.class);
    }

    private AvCheckinLocalBinCmd() {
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
    public LinkNode execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {

        LOG.finest("AvCheckinLocalBinCmd::execute");
        LOG.finest("localProject=" + localProject);
        LOG.finest("localBin=" + localBin);

        /** If no handler was provided, uses the null response handler instead. */
        if (handler == null) {
            LOG.warning("Command called without a response handler.");
            handler = ResponseHandler.NULL_RESPONSE_HANDLER;
        }

        /** Caches the project node for all functions of this class. */
        setProjectNode(JXDKUtilities.getProjectNode(node));

        // Both values must be set; otherwise the else branch throws before any inner command is
        // created.
        if (localProject != null && localBin != null) {

            /** Calls CheckInMobCommand to do the actual local bin check-in. */
            CheckInMobCommand cmd = CheckInMobCommand.create(CheckInMobCommand.CheckInType.LOCAL_BIN);
            cmd.setBinaryFile(getBinaryFile());

            // The headframe file is passed on only when set; otherwise the inner command's setter
            // is never called.
            if (getHeadframeFile() != null) {
                cmd.setHeadframeFile(getHeadframeFile());
            }

            // Storage servers are requested from the project again on every execution through the
            // inherited helper.
            cmd.setStorageServers(getStorageServers(getProjectNode()));

            // The inherited override flag is a string, and only exactly "T" maps to true, so "F",
            // "t" or null all turn the override off.
            cmd.setOverrideUserProp("T".equals(getOverrideUserProp()));
            cmd.setUpdatePrincipalMobOnly(getUpdatePrincipalMobOnly());
            cmd.setReferencedMob(isReferencedMob());
            cmd.setAMAMob(isAMAMob());

            // Project and bin are always stored, under keys built by getSystemProperty, so
            // "OriginalProject" becomes the full system property name.
            MapBuilder<PropertyKey, String> mobAttributes = new MapBuilder<PropertyKey, String>()
                    .put(getSystemProperty("OriginalProject"), localProject)
                    .put(getSystemProperty("OriginalBin"), localBin);
            // A null or empty machine name is skipped, so the mob then gets two attributes instead
            // of three.
            if (machineName != null && machineName.length() > 0) {
                mobAttributes.put(getSystemProperty("OriginalMachineName"), machineName);
            }
            cmd.setMobAttributes(mobAttributes.create());

            // The check-in runs against the cached project node, not against the node that was
            // passed in.
            final List<LinkNode> linkNodes = cmd.execute(handler, getProjectNode());
            // Only the first link node is returned and any others are dropped; an empty list gives
            // null rather than an exception.
            return linkNodes.isEmpty() ? null : linkNodes.iterator().next();
        } else {

            /** Cannot proceed if initial validation fails. */
            String errorStr = InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
            LOG.severe(errorStr);
            throw new CommandFailedException(errorStr);
        }
    }

    /**
     * Builds a key under the system property prefix; for example, "OriginalBin" becomes
     * "com.dratetro.workgroup.Property.System.OriginalBin".
     */
    private static PropertyKey getSystemProperty(String name) {
        final String systemPropertyName = "com.dratetro.workgroup.Property.System." + name;
        return PropertyKey.get(systemPropertyName, 16);
    }
}
