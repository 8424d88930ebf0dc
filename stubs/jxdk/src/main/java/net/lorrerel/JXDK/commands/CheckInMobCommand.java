/*
 * Stand-in for the client SDK's clip-record check-in: hands the editor file and its options to the database's
 * checkInMob request and returns the links it made in the target folder.
 */
package net.lorrerel.JXDK.commands;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeAccessor;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;

public class CheckInMobCommand implements Command<List<LinkNode>>, net.lorrerel.JXDK.params.Param {
    public enum CheckInType { FOLDER, LOCAL_BIN, SENT_TO_PLAYBACK }

    private CheckInType type;
    private String binaryFile;
    private String headframeFile;
    private Set<String> storageServers;
    private Map<PropertyKey, ?> mobAttributes;
    private boolean overrideUserProp;
    private boolean updatePrincipalMobOnly;
    private boolean referencedMob;
    private boolean amaMob;
    private boolean suppressVersioning;
    private boolean mergeFrameLocators;
    private boolean mergeRestrictions;

    public static CheckInMobCommand create(CheckInType type) {
        CheckInMobCommand c = CommandFactory.getInstance().createParam(CheckInMobCommand.class);
        c.type = type;
        return c;
    }

    public void setBinaryFile(String f) { binaryFile = f; }
    public void setHeadframeFile(String f) { headframeFile = f; }
    public void setStorageServers(Set<String> s) { storageServers = s; }
    public void setMobAttributes(Map<PropertyKey, ?> a) { mobAttributes = a; }
    public void setOverrideUserProp(boolean b) { overrideUserProp = b; }
    public void setUpdatePrincipalMobOnly(boolean b) { updatePrincipalMobOnly = b; }
    public void setReferencedMob(boolean b) { referencedMob = b; }
    public void setAMAMob(boolean b) { amaMob = b; }
    public void setSuppressVersioning(boolean b) { suppressVersioning = b; }
    public void setMergeFrameLocators(boolean b) { mergeFrameLocators = b; }
    public void setMergeRestrictions(boolean b) { mergeRestrictions = b; }

    public List<LinkNode> execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        net.lorrerel.JXDK.connection.requests.CheckInMobRequest r = NodeAccessor.INSTANCE.requests((DbNode) node).checkInMob();
        return r.param("type", type).param("binaryFile", binaryFile).param("headframeFile", headframeFile)
                .param("storageServers", storageServers).param("mobAttributes", mobAttributes)
                .param("overrideUserProp", overrideUserProp).param("updatePrincipalMobOnly", updatePrincipalMobOnly)
                .param("referencedMob", referencedMob).param("amaMob", amaMob).param("suppressVersioning", suppressVersioning)
                .param("mergeFrameLocators", mergeFrameLocators).param("mergeRestrictions", mergeRestrictions).execute();
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
