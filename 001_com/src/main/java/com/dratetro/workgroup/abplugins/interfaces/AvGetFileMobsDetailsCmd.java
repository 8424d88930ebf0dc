/*
 * Looks up the file mob ID and format of each given node through the project's mob-formats
 * request, sending the nodes in batches. Input comes from setNodes or, when no node list is set,
 * from setMonikers resolved against the project of the node passed to execute; a node list takes
 * precedence. Each batch is sent as one request wrapped in start and end operation events. Results
 * from all batches are appended to one list, which is returned read-only.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.requests.MobFormatsResponse;
import net.lorrerel.common.Log;
import net.lorrerel.common.ToStringHelper;

public class AvGetFileMobsDetailsCmd extends AvCommand<List<AvGetFileMobsDetailsCmd.Result>>
{

	/**
	 * Public static list filled once by the static block below with the file mob status key and
	 * the direct-format key.
	 */
	public static List<PropertyKey> fileMobPropList = null;
	private boolean acceptOffline = false;
	private List<DbNode> nodeList;
	private List<String> monikers;
	/**
	 * Nodes sent per request; a value of zero or less sends all nodes in a single request.
	 */
	private int batchSize = 40;
	
	static
	{
		fileMobPropList = new ArrayList<PropertyKey>(2);
		fileMobPropList.add(AvPropertyKeys.FILEMOBSTATUS); // get the status of the
															// file mob?
		fileMobPropList.add(AvPropertyKeys.FILEMOBFORMATDIRECT);

	}

	public static AvGetFileMobsDetailsCmd create()
    {
        return CommandFactory.getInstance().createParam(AvGetFileMobsDetailsCmd.class);
    }

	
	
	// Set of ivars.
	
	public void setMonikers(List<String> monikersList)
	{
		Log.writeDebug("Setting input monikers " );
		this.monikers = monikersList;
	}
	
	public void setNodes(List<DbNode> nodeList)
	{
		Log.writeDebug("Setting input node list");
		this.nodeList = nodeList;
	}
	
	public void setBatchSize(int batchSize)
	{		
		this.batchSize = batchSize;
	}
	
	// offline file mobs are accepted when "T" is passed
	public void setAcceptOfflineFileMobs(String acceptOffline) {
		// Any value other than exactly "T", including null or lowercase "t", turns offline
		// acceptance off.
		this.acceptOffline = "T".equals(acceptOffline);
	}
	
	/**
	 * Pairs a mob ID with the format string reported for it by one request result.
	 */
	public static class Result
	{
		private String filemobID;
		private String resolution;
		private String access;
		
		protected Result(String filemobID, String resolution)
		{
			this.filemobID = filemobID;
			this.resolution = resolution;			
		}

		public String getFileMobID()
		{
			return this.filemobID;
		}

		public String getResolution()
		{
			return this.resolution;
		}

		@Override
		public String toString()
		{
			return new ToStringHelper(this).append("filemobID", this.filemobID).append("resolution", this.resolution).toString();
		}
		
		
		
		

	}

	/**
	 * Executes the command.
	 */
	@Override
	public List<Result> execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException
	{
		return executeGetFileMobs(handler, node);
	}

	private List<Result> executeGetFileMobs(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException
	{

		ProjectNode projectNode = JXDKUtilities.getProjectNode(node);
		List<DbNode> nodes = null;
		if (this.nodeList != null)
		{
			nodes = this.nodeList;
		}
		else
		{
			nodes = AvUtil.getNodesFromMonikers(projectNode, this.monikers);
			
			// Only the counts are compared: three monikers that resolve to two nodes abort with a
			// RuntimeException before any request is sent.
			if(nodes.size() != monikers.size())
			{
				throw new RuntimeException("Couldn't resolve all monikers!");
			}
				
		}
		List<Result> results = new ArrayList<Result>(nodes.size());

		// The batches are sublist views of this copy, not of the caller's list.
		List<DbNode> objectList = new ArrayList<DbNode>(nodes);
		
		// Example: 100 nodes with batch size 40 give the ranges [0,40), [40,80) and [80,100),
		// which is three requests; an empty list sends none.
		int step = this.batchSize > 0 ? this.batchSize : objectList.size();
		for (int i = 0; i < objectList.size(); i += step)
		{
			getMobResult(handler, projectNode, objectList.subList(i, Math.min(i + step, objectList.size())), results);
		}

		return Collections.unmodifiableList(results);
	}

 
	protected void getMobResult(ResponseHandler responseHandler, ProjectNode prjNode, List<DbNode> objectList, List<Result> result)
	 throws CommandFailedException, OperationVetoException { 
		// Empty batches return before any operation event fires.
		if(objectList.size() <= 0)
	  return;
	  
	  // The finally block fires the end event even when the request or the cast throws, so start
	  // and end events stay paired for each batch.
	  try { 
	  // fire the operation event
	  responseHandler.fireOperationEvent(null,"", true);
	 
	  MobFormatsResponse fileMobFormatResponse = (MobFormatsResponse)
	  AvInterfaceNodeAccessor.instance.requests(prjNode).mobFormats().nodes(
	 objectList).acceptOfflineFiles(acceptOffline).execute();
	  
	  // Results are appended in the order the response lists them, onto the list shared across all
	  // batches.
	  List<MobFormatsResponse.Result> results =
	  fileMobFormatResponse.results(); for (MobFormatsResponse.Result
	  requestResult : results) { result.add(new Result(requestResult.getMobId(),
	  requestResult.getFormat())); } } finally { // fire the operation event is done
	  responseHandler.fireOperationEvent(null,"", false); } }

	

	@Override
	public Object clone()
	{
		// Copies both input lists so the clone does not share the list objects passed to the
		// original's setters.
		AvGetFileMobsDetailsCmd clone = (AvGetFileMobsDetailsCmd) super.clone();
		if (this.monikers != null)
		{
			clone.monikers = new ArrayList<String>(this.monikers);
		}
		if (this.nodeList != null)
		{
			clone.nodeList = new ArrayList<DbNode>(this.nodeList);
		}
		return clone;
	}

}
