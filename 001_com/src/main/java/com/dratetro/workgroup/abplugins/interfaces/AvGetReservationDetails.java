/*
 * Reports, for each object in the project whose name matches the passed node's name, that object's
 * parent folder moniker and database path and whether the folder has any reservations. It first
 * gathers the names of file mobs whose direct format appears in the configured resolution list. It
 * then finds the same-named objects from the project root and visits them with
 * CheckReservationCommand, which fills three parallel lists that are zipped into Result objects.
 * The visitor's count of visited nodes is copied into totalVisited, which getTotalFolders reads
 * after execute.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.commands.EnumContainerReservationsCommand;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.ref.DependencyType;
import net.lorrerel.JXDK.ref.ObjectMoniker;
import net.lorrerel.common.Log;
import net.lorrerel.common.ToStringHelper;

public class AvGetReservationDetails extends AvCommand
{
	public static AvGetReservationDetails create()
	{
		return CommandFactory.getInstance().createParam(
				AvGetReservationDetails.class);
	}

	/**
	 * Compared with contains against format strings; an empty list makes getFileMobIDs return at
	 * once without any dependency lookup.
	 */
	private List resolutionList = new ArrayList();

	/**
	 * Holds the count from the last execute; it is 0 before any run.
	 */
	private int totalVisited = 0;

	// Set of ivars.

	public void setResolutions(List resList)
	{
		Log.writeDebug("Setting Res Array ");
		this.resolutionList = resList;
	}

	public int getTotalFolders()
	{
		return this.totalVisited;
	}

	public static class Result
	{
		private String moniker;

		private String folderPath;

		/**
		 * Set to "T" when the parent folder has any reservation and "F" otherwise.
		 */
		private String access;

		protected Result(String moniker, String folderPath, String access)
		{
			this.moniker = moniker;
			this.folderPath = folderPath;
			this.access = access;
		}

		public String getMoniker()
		{
			return this.moniker;
		}

		public String getFolderPath()
		{
			return this.folderPath;
		}

		public String getAccess()
		{
			return this.access;
		}

		@Override
		public String toString()
		{
			return new ToStringHelper(this).append("moniker", this.moniker).append(
					"folderPath", this.folderPath).append("access", this.access)
					.toString();
		}

	}

	/**
	 * Executes the command.
	 */
	@Override
	public Object execute(ResponseHandler handler, Node node)
			throws CommandFailedException, OperationVetoException
	{
		return Collections.unmodifiableList(executeContainerReservation(handler,
				node));
	}

	private List executeContainerReservation(ResponseHandler handler, Node node)
			throws CommandFailedException, OperationVetoException
	{
		List idList = getFileMobIDs(handler, node, this.resolutionList);

		ProjectNode root = JXDKUtilities.getProjectNode(node);
		if (handler == null)
		{
			handler = new ResponseHandler();
		}

		FindObjectsByNamesCommand cmd = FindObjectsByNamesCommand.create();
		cmd.setName(node.getName());
		// Searches from the project root, not from the node, so same-named objects anywhere in the
		// project are found.
		NodeCollection nodes = cmd.executeFindObjectsByName(handler, root);

		ArrayList monikerLists = new ArrayList();
		ArrayList dbpathLists = new ArrayList();
		ArrayList reservationLists = new ArrayList();

		CheckReservationCommand chkReservationCmd = new CheckReservationCommand(
				idList, monikerLists, dbpathLists, reservationLists);

		nodes.foreach(handler, chkReservationCmd);

		// Each visited node adds one entry to each of the three lists, so index i refers to the
		// same node in all of them; two matches build two Results.
		ArrayList results = new ArrayList(monikerLists.size());

		for (int i = 0; i < monikerLists.size(); ++i)
		{
			Result result = new Result((String) monikerLists.get(i), (String) dbpathLists
					.get(i), (String) reservationLists.get(i));
			Log.writeDebug(this.getClass().getName() + ": " + i + " = " + result);
			results.add(result);
		}
		// Copied after the visit so getTotalFolders reflects this run, counting every visited
		// node, including several that share one parent.
		this.totalVisited = chkReservationCmd.totalVisited;
		return results;
	}

	private List<String> getFileMobIDs(ResponseHandler handler, Node node,
			List resList) throws CommandFailedException, OperationVetoException
	{
		List<String> idList = new ArrayList<String>();
		if (resList.isEmpty())
		{
			Log.writeDebug("Empty res list");
			return idList;
		}

		// Follows the forward-link physical mob dependencies of the node and resolves only the
		// direct-format property on each target.
		NodeCollection nc = node.dependencies().usage("Physical_Mob_Dependency").type(
				DependencyType.TYPE_FORWARD_LINK);
		nc.resolve(Collections.singleton(AvPropertyKeys.FILEMOBFORMATDIRECT))
				.foreach(handler, new AbstractVisitorCommand<Void>()
				{
					public void visitDbItem(DbNode fileMob) throws CommandFailedException,
							OperationVetoException
					{
						String format = fileMob.properties().getString(
								AvPropertyKeys.FILEMOBFORMATDIRECT, null);
						// The format must be non-null and equal to a list entry: a mob with format
						// "X" is kept only if "X" is in resList.
						if (format != null && resList.contains(format))
						{
							String idString = fileMob.getName();
							idList.add(idString);
						}
					}
				});

		return idList;
	}

	/**
	 * Visitor that writes into output lists owned by the caller; each execute appends exactly one
	 * entry to each of the three lists.
	 */
	private class CheckReservationCommand implements Command
	{
		private List mList;

		private List pList;

		private List rList;

		private List fileMobIDs;

		public int totalVisited = 0;

		public CheckReservationCommand(List fidList, List monikerList, List pathList,
				List resultList)
		{
			this.fileMobIDs = fidList;
			this.mList = monikerList;
			this.pList = pathList;
			this.rList = resultList;
		}

		public Object execute(ResponseHandler handler, Node node)
				throws CommandFailedException, OperationVetoException
		{
			// The casts require every visited node, and its parent, to be a DbNode; any other kind
			// throws ClassCastException.
			DbNode dbNode = (DbNode) node;
			++totalVisited;
			DbNode parent = (DbNode) dbNode.getParent();

			ObjectMoniker parentMoniker = new ObjectMoniker(parent);
			this.mList.add(parentMoniker.toString());
			this.pList.add(parent.getDbPath());
			rList.add(folderIsResrved(handler, parent) ? "T" : "F");
			return node;
		}

		// check if a folder has any reservations
		protected boolean folderIsResrved(ResponseHandler handler, DbNode folder)
				throws CommandFailedException, OperationVetoException
		{
			EnumContainerReservationsCommand cmd = EnumContainerReservationsCommand
					.create();
			List cmdList = (List) cmd.execute(handler, folder);
			// Any non-empty reservation list counts as reserved, whatever its entries are.
			return cmdList.size() > 0 ? true : false;
		}
	};

	@Override
	public Object clone()
	{
		// Copies the resolution list so the clone does not share the list given to setResolutions.
		AvGetReservationDetails clone = (AvGetReservationDetails) super.clone();
		if (this.resolutionList != null)
		{
			clone.resolutionList = new ArrayList(this.resolutionList);
		}
		return clone;
	}

}
