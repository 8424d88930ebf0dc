/*
 * Holds the check-in settings shared by this package's check-in commands and leaves execute
 * abstract, with T as the type each subclass returns. Subclasses read these settings when they set
 * up a CheckInMobCommand. They ask the project for its storage servers through getStorageServers.
 * They may turn the resulting link nodes into Result pairs of link moniker and version moniker
 * with getEditorResultList.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.requests.GetStorageServersResponse;
import net.lorrerel.common.ToStringHelper;

import org.jetbrains.annotations.NonNls;

/**
 * Base abstract class for check-in commands holding the common check-in parameters.
 */
abstract public class AvCheckinParam<T> extends AvCommand<T> {
    private String binaryFile;
    private String headframeFile;
    /**
     * Defaults to "T"; the subclasses shown treat only the exact string "T" as true.
     */
    @NonNls private String overrideUserProp = "T";      //T=true F=false
    /**
     * The three mob flags and suppressVersioning all default to false until a setter changes them.
     */
    private boolean updatePrincipalMobOnly = false;
    private boolean referencedMob = false;
    private boolean amaMob = false;
    private boolean suppressVersioning = false;


    public String getBinaryFile() {
        return binaryFile;
    }

    public void setBinaryFile(String binaryFile) {
        this.binaryFile = binaryFile;
    }

    public String getHeadframeFile() {
        return headframeFile;
    }

    public void setHeadframeFile(String headframeFile) {
        this.headframeFile = headframeFile;
    }

    public String getOverrideUserProp() {
        return overrideUserProp;
    }

    /**
     * Any string is accepted without checking, so a misspelt value silently counts as false where
     * it is compared with "T".
     */
    public void setOverrideUserProp(String avidKindOfBoolean) {
        overrideUserProp = avidKindOfBoolean;
    }

    public boolean getUpdatePrincipalMobOnly() {
        return updatePrincipalMobOnly;
    }

    public void setUpdatePrincipalMobOnly(boolean updatePrincipalMobOnly) {
        this.updatePrincipalMobOnly = updatePrincipalMobOnly;
    }

    public boolean isReferencedMob() {
        return referencedMob;
    }

    public void setReferencedMob(boolean referencedMob) {
        this.referencedMob = referencedMob;
    }

    public boolean isAMAMob() {
        return amaMob;
    }

    /**
     * Returns the same field as isAMAMob.
     */
    public boolean getAMAMob() {
        return amaMob;
    }

    public void setAMAMob(boolean amaMob) {
        this.amaMob = amaMob;
    }

    public void setSuppressVersioning(boolean suppressVersioning) {
        this.suppressVersioning = suppressVersioning;
    }

    public boolean getSuppressVersioning() {
        return suppressVersioning;
    }

    @Override
    public abstract T execute(ResponseHandler handler, Node node)
            throws CommandFailedException, OperationVetoException;

    /**
     * Builds one Result per link node, in list order, taking the plain moniker and the
     * version-specific one from each node; an empty list gives an empty, modifiable result list.
     */
    protected static List<Result> getEditorResultList(List<LinkNode> linkNodes) throws CommandFailedException {
        final List<Result> results = new ArrayList<Result>(linkNodes.size());
        for (LinkNode linkNode : linkNodes) {
            final String linkMoniker = AvUtil.getMonikerFromNode(linkNode);
            final String targetMoniker = AvUtil.getVersionSpecificMonikerFromNodeIfAvailable(linkNode);
            results.add(new Result(linkMoniker, targetMoniker));
        }
        return results;
    }

    /**
     * Sends a storage-servers request for the project every time it is called; nothing is cached
     * here, unlike the per-project cache in AvCheckinOnlineDbCmd.
     */
    protected static Set<String> getStorageServers(ProjectNode project) throws CommandFailedException {
        final GetStorageServersResponse response = AvInterfaceNodeAccessor.instance.requests(project).getStorageServers().execute();
        return response.storageServers();
    }

    /**
     * Pairs a link moniker with the version moniker for one checked-in node; both values are fixed
     * in the constructor and have no setters.
     */
    public static class Result {
        private String linkNodeM;
        private String targetNodeM;

        protected Result(String linkNodeMoniker, String targetNodeMoniker) {
            linkNodeM = linkNodeMoniker;
            targetNodeM = targetNodeMoniker;
        }

        public String getLinkNodeMoniker() {
            return linkNodeM;
        }

        public String getVersionMoniker() {
            return targetNodeM;
        }

        @Override
        public String toString() {
            return new ToStringHelper(this)
                    .append("linkNodeMoniker", linkNodeM)
                    .append("targetNodeMoniker", targetNodeM)
                    .toString();
        }
    }
}
