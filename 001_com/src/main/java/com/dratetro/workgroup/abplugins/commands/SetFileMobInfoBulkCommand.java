/*
 * Sets properties on many file mobs under a version-control folder, then reads back their
 * resulting state. The collection given to create is copied into an unmodifiable list. When the
 * command visits a version-control folder, it sends that list to the server in slices of at most
 * MAX_REQUEST_SIZE entries. It then issues one GetFileMobInfoBulkCommand for all mobs, asking for
 * every property key that was set. Each mob's read-back becomes an entry, keyed by mob id, in the
 * FileMobInfoBulkResultSet that the command returns.
 */
package com.dratetro.workgroup.abplugins.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.common.Configuration;

/**
 * This command sets properties on a set of file mobs in bulk requests and
 * then fetches the resulting state of each mob.
 */
public class SetFileMobInfoBulkCommand extends AbstractCommand<FileMobInfoBulkResultSet> {
    /**
     * Largest number of mobs sent in one set request, read from configuration under the key shown,
     * with 50 when the key is absent.
     */
    private static final int MAX_REQUEST_SIZE = Configuration.getInstance().getInt("com.dratetro.workgroup.abplugins.commands.SetMasterMobInfoBulkCommand.MaxRequestSize", 50);

    /**
     * Unmodifiable and free of null entries once set; it stays null until setFileMobInfoList is
     * called, which create always does.
     */
    private java.util.List<FileMobInfoSet> fileMobInfoList;
    
    /**
     * @param fileMobInfoList the file mobs and properties to set
     * @return a command to send the request
     */
    public static SetFileMobInfoBulkCommand create(Collection<FileMobInfoSet> fileMobInfoList) {
        CommandFactory cf = CommandFactory.getInstance();
        SetFileMobInfoBulkCommand cmd = cf.createParam(SetFileMobInfoBulkCommand.class);
        cmd.setFileMobInfoList(fileMobInfoList);
        return cmd;
    }
    
    protected SetFileMobInfoBulkCommand() {}

    /**
     * This parameter provides the set of file mobs whose properties are to be set. 
     * @param fileMobInfoList List of MobId and properties of this mob.
     */
    public void setFileMobInfoList(Collection<FileMobInfoSet> fileMobInfoList) {
        // A null element is rejected before anything is stored; a null collection also throws
        // here, from the contains call.
        if (fileMobInfoList.contains(null))
            throw new NullPointerException("list element is null");
        // The copy keeps the collection's iteration order and means later changes to the caller's
        // collection do not alter the request.
        this.fileMobInfoList = Collections.unmodifiableList(new ArrayList<FileMobInfoSet>(fileMobInfoList));
    }
    
    /**
     * @param responseHandler
     * @param node
     * @return {@link FileMobInfoBulkResultSet}
     * @throws CommandFailedException
     * @throws OperationVetoException
     */
    public FileMobInfoBulkResultSet executeSetFileMobInfoBulk(ResponseHandler responseHandler, Node node) throws CommandFailedException, OperationVetoException {
        return this.execute(responseHandler, node);
    }

    @Override
    protected AbstractVisitorCommand<FileMobInfoBulkResultSet> internalCommand() {
        return new AbstractVisitorCommand<FileMobInfoBulkResultSet>() {
            public void visitVersionControlFolder(VersionControlFolderNode node) throws CommandFailedException, OperationVetoException {
                // Example with the default size of 50 and 120 entries: the slices cover indexes
                // 0-49, 50-99 and 100-119, so three requests are sent.
                for(int i = 0; i < fileMobInfoList.size(); i += MAX_REQUEST_SIZE) {
                    List<FileMobInfoSet> subList = fileMobInfoList.subList(i, Math.min(i + MAX_REQUEST_SIZE, fileMobInfoList.size()));
                    this.setFileMobInfo(node, subList);
                }
                // The read-back runs only once, over the whole list, after every slice has been
                // sent.
                Map<String, FileMobInfoBulkResultSet.FileMobInfoResultSet> resolvedResults =
                    this.resolveFileMobs(node, fileMobInfoList);
                this.setResult(new FileMobInfoBulkResultSet(resolvedResults));
            }
            private void setFileMobInfo(VersionControlFolderNode node, List<FileMobInfoSet> fileMobInfoList) throws CommandFailedException {
                ParamList requestParams = new ParamList();
                // Each mob becomes one FileMobInfo entry that holds its id, its properties and,
                // when present, its master mob id.
                ParamList fileMobsList = new ParamList();
                for(FileMobInfoSet fileMobInfo : fileMobInfoList)
                {
                    ParamList fileMobInfoParams = new ParamList();
                    fileMobInfoParams.set("MobId", fileMobInfo.getMobId());
                    fileMobInfoParams.set("PropertyList", fileMobInfo.getProperties());
                    
                    // MasterMobId is left out of the entry rather than sent as null.
                    if(fileMobInfo.getMasterMobId() != null) {
                        fileMobInfoParams.set("MasterMobId", fileMobInfo.getMasterMobId());
                    }
                    fileMobsList.add("FileMobInfo", fileMobInfoParams);
                }
                requestParams.set("FileMobInfoList", fileMobsList);
                // The server's reply is not inspected here; success per mob is decided later by
                // whether the read-back returns it.
                node.runCommand(this.getHandler(), "NxNServer_WgsSetFileMobInfoBulk", requestParams);
            }

            /**
             * Fetch the set file mob results
             * @throws CommandFailedException
             * @throws OperationVetoException
             */
            private Map<String, FileMobInfoBulkResultSet.FileMobInfoResultSet> resolveFileMobs(VersionControlFolderNode node, List<? extends FileMobInfo> fileMobInfoList) throws CommandFailedException, OperationVetoException {
                // Merges every mob's properties so one read request covers all keys; only the key
                // set is passed on.
                PropertyList propstoGet = new PropertyList();
                for(FileMobInfo info : fileMobInfoList) {
                    propstoGet.putAll(info.getProperties());
                }
                
                GetFileMobInfoBulkCommand command =  GetFileMobInfoBulkCommand.create(fileMobInfoList, propstoGet.keySet());
                
                FileMobInfoBulkResultGet resolveResult = command.executeGetFileMobInfoBulkCommand(this.getHandler(), node);
                Map<String, FileMobInfoBulkResultGet.FileMobInfoResultGet> resolveInfos = resolveResult.getFileMobInfos();
                // Keyed by mob id, so if two entries share an id, the later one overwrites the
                // earlier result.
                Map<String, FileMobInfoBulkResultSet.FileMobInfoResultSet> resolvedResults = new HashMap<String, FileMobInfoBulkResultSet.FileMobInfoResultSet>();
                for(FileMobInfo info : fileMobInfoList) {
                    String id = info.getMobId();
                    FileMobInfoBulkResultGet.FileMobInfoResultGet getResult = resolveInfos.get(id);
                    // A mob that the read-back does not return is reported as failed and has no
                    // node.
                    if(getResult == null) {
                        // No data for this mob: report it as failed.
                        resolvedResults.put(id, new FileMobInfoBulkResultSet.FileMobInfoResultSet(id, null, false));
                    } else {
                        // An update event is fired only for mobs that came back with a node.
                        if(getResult.getNode() != null) {
                            NodeEventModel.getInstance().fireNodeUpdatedEvent(getResult.getNode(), 2);
                        }                        
                        // A mob that was returned counts as succeeded, even when its node is null.
                        resolvedResults.put(id, new FileMobInfoBulkResultSet.FileMobInfoResultSet(id, getResult.getNode(), true));
                    }
                }
                return resolvedResults;
            }
        };
    }
    
    @Override
    public SetFileMobInfoBulkCommand clone() {
        // super.clone gives a shallow copy; the list is copied again so the clone holds its own
        // list object, while the entries themselves stay shared.
        SetFileMobInfoBulkCommand clone = (SetFileMobInfoBulkCommand) super.clone();
        if (fileMobInfoList != null)
            clone.fileMobInfoList = Collections.unmodifiableList(new ArrayList<FileMobInfoSet>(fileMobInfoList));
        return clone;
    }

}
