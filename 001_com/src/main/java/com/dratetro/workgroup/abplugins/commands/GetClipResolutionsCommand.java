/*
 * Gathers the master mobs reached from a node and reports the distinct resolutions of their file
 * mobs. Calls to execute can nest through mob relations, and a depth counter ensures that only the
 * outermost call resets the collected list. When that outermost call leaves, it fetches file mob
 * details once for the whole list against the project node.
 */
package com.dratetro.workgroup.abplugins.commands;

import com.dratetro.workgroup.abplugins.interfaces.AvGetFileMobsDetailsCmd;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.Command;

public class GetClipResolutionsCommand implements Command {
	private List result;
	private ArrayList nodeList = new ArrayList();
	/**
	 * Nesting depth of execute calls; zero means no call is active.
	 */
	private int level = 0;
	private ProjectNode prjNode;

	public Object execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {

		DbNode dbNode = (DbNode) node;
		
		pushDown(handler, node);
		
		// A master mob is collected directly; any other node has its mob relations visited with
		// this same command.
		if(AvUtil.isMasterMob(dbNode)){
			nodeList.add(node);
		}
		else{
			NodeCollection mobs = CommandsNodeAccessor.instance.requests(dbNode).mobRelations().execute().getRelations();
			mobs.foreach(handler, this);
		}
		
		popUp(handler, node);
				
		return node;
	}
	
	/**
	 * Runs the collection, then keeps only the first occurrence of each resolution, in order, so
	 * results A, B, A yield [A, B].
	 */
	public List executeGetClipResolutions(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
		execute(handler, node);
		ArrayList returnResult = new ArrayList();
		for (Iterator iter = result.iterator(); iter.hasNext();) {
			AvGetFileMobsDetailsCmd.Result element = (AvGetFileMobsDetailsCmd.Result) iter.next();
			String res = element.getResolution();
			if(!returnResult.contains(res))
				returnResult.add(res);
		}
		
		return returnResult;
	}
	
	protected void pushDown(ResponseHandler handler, Node node) throws CommandFailedException {
		level++;
		// entering the outermost node
		if (level == 1) {
		  prjNode = JXDKUtilities.getProjectNode(node);
		  nodeList.clear();
		}
	}

	protected void popUp(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
		level--;
		// leaving the outermost node: fetch the details of all collected master mobs
		if (level == 0) {

			// Runs only at depth zero, so a single details request covers every master mob
			// gathered by the nested calls.
			AvGetFileMobsDetailsCmd cmd = AvGetFileMobsDetailsCmd.create();
			cmd.setNodes(nodeList);
			cmd.setAcceptOfflineFileMobs("T"); 
			result = cmd.execute(handler,prjNode);
		}
	}
	
	  public Object clone() {
		    try {
		      // The clone gets its own copies of both lists, so later collection on one does not
		      // change the other; level and project node are copied as they are.
		      GetClipResolutionsCommand clone = (GetClipResolutionsCommand)super.clone();
		      if (nodeList != null)
		        clone.nodeList = new ArrayList(nodeList);
		      if (result != null) 
		    	  clone.result = new ArrayList(result);
		      return clone;
		    } 
		    catch (CloneNotSupportedException ex) {
		      throw new AssertionError(ex);
		    }
		  }
}
