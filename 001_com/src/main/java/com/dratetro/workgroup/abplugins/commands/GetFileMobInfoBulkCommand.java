package com.dratetro.workgroup.abplugins.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.cache.NodeFactory;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.common.Configuration;

/**
 * <p>
 * Command to get information from a number of file mobs using a single request.
 * </p>
 * <h3>Mandatory Inputs:</h3><br>
 * A collection containing objects that extends {@link FileMobInfo}
 * <p>
 * <h3>Outputs:</h3><br>
 * A single {@link FileMobInfoBulkResultGet} object
 */
public class GetFileMobInfoBulkCommand extends AbstractCommand<FileMobInfoBulkResultGet> {

	// maximum number of file mobs sent in one server request
	static final int MAX_REQUEST_SIZE = Configuration.getInstance().getInt("com.dratetro.workgroup.abplugins.commands.GetFileMobInfoBulkCommand.MaxRequestSize",50);

	/**
	 * Both lists are unmodifiable copies made by the setters. They stay null until create or the
	 * setters run.
	 */
	private List<FileMobInfo> fileMobs;
	private List<PropertyKey> properties;

	/**
	 * Create an instance of this command
	 *
	 * @param fileMobs the collection of file mobs to get information from
	 * @param properties the properties to get from the file mobs
	 */
	public static GetFileMobInfoBulkCommand create(Collection<? extends FileMobInfo> fileMobs,  Collection<PropertyKey> properties) {
		CommandFactory factory = CommandFactory.getInstance();
		GetFileMobInfoBulkCommand cmd = factory.createParam(GetFileMobInfoBulkCommand.class);
		cmd.setFileMobs(fileMobs);
		cmd.setProperties(properties);
		return cmd;
	}

	/**
	 * Create an instance of this command
	 * @param fileMobs the collection of file mobs to get information from
	 */
	public static GetFileMobInfoBulkCommand create(Collection<? extends FileMobInfo> fileMobs) {
		CommandFactory factory = CommandFactory.getInstance();
		GetFileMobInfoBulkCommand cmd = factory.createParam(GetFileMobInfoBulkCommand.class);
		cmd.setFileMobs(fileMobs);
		// With no extra keys, only the node factory's required keys are requested.
		cmd.setProperties(Collections.<PropertyKey> emptyList());
		return cmd;
	}

	// marked protected, so it should not be instantiated directly
	protected GetFileMobInfoBulkCommand() {
	}

	/**
	 * Set the file mobs that information is to be got from
	 * @param fileMobs the file mobs that information is to be got from
	 */
	public void setFileMobs(Collection<? extends FileMobInfo> fileMobs) {
		if (fileMobs == null) {
			throw new NullPointerException("fileMobs");
		}
		// Copied so that changes the caller makes after creation do not alter what is sent. A null
		// collection throws NullPointerException.
		this.fileMobs = Collections.unmodifiableList(new ArrayList<FileMobInfo>(fileMobs));
	}

	/**
	 * Get the file mobs that information is to be got from
	 * @return the file mobs that  information is to be got from
	 */
	public Collection<FileMobInfo> getFileMobs() {
		return fileMobs;
	}

	/**
	 * Set the properties to be got from the file mobs
	 * @param properties the properties to be got from the file mobs
	 */
	public void setProperties (Collection<PropertyKey> properties) {
		if (properties == null) {
			throw new NullPointerException("properties");
		}
		// Copied and read-only for the same reason. A null collection throws NullPointerException.
		this.properties = Collections.unmodifiableList(new ArrayList<PropertyKey>(properties));
	}

	/**
	 * Get the properties to be got from the file mobs
	 * @return the properties to be got from the file mobs
	 */
	public List<PropertyKey> getProperties () {
		return properties;
	}

	/**
	 * Execute the command that gets information for a collection of file mobs
	 * @param responseHandler the requests response handler
	 * @param node a VersionControlFolderNode
	 * @return {@link FileMobInfoBulkResultGet}
	 * @throws CommandFailedException if any problems occur when running the command
	 * @throws OperationVetoException if any problems occur when running the command
	 */
	public FileMobInfoBulkResultGet executeGetFileMobInfoBulkCommand(ResponseHandler responseHandler, Node node)
			throws CommandFailedException, OperationVetoException {
		return execute(responseHandler, node);
	}

	/**
	 * Only a VersionControlFolderNode target gets a visit that sends requests here.
	 */
	protected AbstractVisitorCommand<FileMobInfoBulkResultGet> internalCommand() {
		return new AbstractVisitorCommand<FileMobInfoBulkResultGet>() {
			@Override
			public void visitVersionControlFolder(VersionControlFolderNode node) throws CommandFailedException,
			OperationVetoException {
				// One ParamList is reused across batches. The PropertyList stays the same, and
				// FileMobInfoList is replaced for each batch.
				ParamList inParams = new ParamList();
				NodeFactory nodeFactory = node.getConnection().getFreeNodeFactory();
				PropertyList requestedProps = createPropertyList(nodeFactory);
				inParams.add("PropertyList", requestedProps);

				List<Object> fileMobInfoResultList = new ArrayList<Object>();
				// The mobs are sent in batches of MAX_REQUEST_SIZE, which must be positive. For
				// example, 120 mobs with a size of 50 give sublists [0,50), [50,100) and
				// [100,120), which means three requests. An empty list sends no request and gives
				// an empty result.
				for (int i = 0; i < fileMobs.size(); i += MAX_REQUEST_SIZE) {
					List<FileMobInfo> subList = fileMobs.subList(i, Math.min(i+MAX_REQUEST_SIZE, fileMobs.size()));
					fileMobInfoResultList.addAll(getFileMobInfoResults(inParams, node, subList));
				}

				// All batches are merged before the map is built. The requested keys, including
				// the required ones, decide which properties are cached.
				FileMobInfoBulkResultGet result = buildResultMap(nodeFactory, requestedProps.keySet(), fileMobInfoResultList);
				setResult(result);
			}

			private ParamList createFileMobParamList(List<FileMobInfo> fileMobs) {
				ParamList fileMobParamList = new ParamList();
				for (FileMobInfo fileMob : fileMobs) {
					ParamList fileMobParam = new ParamList();
					fileMobParam.add("MobId", fileMob.getMobId());
					fileMobParamList.add("FileMobInfo", fileMobParam);
				}
				return fileMobParamList;
			}

			/**
			 * Performs the request to get file mob information from database
			 * @param inParams the input parameters to the request
			 * @param node the folder node the request is performed on
			 * @param fileMobs the batch of file mobs to perform the request on
			 * @return a list of file mob results. Does not require a specific parameter type.
			 * @throws CommandFailedException
			 */
			private List<Object> getFileMobInfoResults(ParamList inParams, VersionControlFolderNode node, List<FileMobInfo> fileMobs)
					throws CommandFailedException {
				// set replaces the previous batch's list, so each request carries only its own
				// batch.
				inParams.set("FileMobInfoList", createFileMobParamList(fileMobs));
				ParamList outParams =
						node.runCommand(getHandler(), "NxNServer_WgsGetFileMobInfoBulk", inParams);
				// The response must hold a FileMobInfoList ParamList; otherwise the cast or getAll
				// fails.
				ParamList fileMobResultList = (ParamList) outParams.get("FileMobInfoList");
				return fileMobResultList.getAll("FileMobInfo");
			}

			private FileMobInfoBulkResultGet buildResultMap(NodeFactory nodeFactory, Collection<PropertyKey> requestedProps, List<?> fileMobInfoResultList)
					throws CommandFailedException {
				// Keyed by the returned MobId, so a duplicate ID overwrites the earlier entry.
				// Input order is not kept.
				Map<String, FileMobInfoBulkResultGet.FileMobInfoResultGet> fileMobResultMap = new HashMap<String,FileMobInfoBulkResultGet.FileMobInfoResultGet>();

				for(Object o : fileMobInfoResultList) {
					ParamList fileMobInfoParams = (ParamList) o;
					String mobId = fileMobInfoParams.getString("MobId");
					Handle fileMobHandle = fileMobInfoParams.getHandle("ObjectHandle");

					// A mob the server could not find comes back with an invalid handle. Its entry
					// has a null node and no properties.
					if (fileMobHandle.equals(Handle.INVALID_HANDLE)) {
						// File mob was not found return failure result
						FileMobInfoBulkResultGet.FileMobInfoResultGet fileMobResult = new FileMobInfoBulkResultGet.FileMobInfoResultGet(mobId, null);
						fileMobResultMap.put(mobId, fileMobResult);
						continue;
					}

					PropertyList fileMobProperties = (PropertyList) fileMobInfoParams.get("PropertyList");
					// The node is built without a parent, from the returned handle and properties,
					// which include the factory's required keys.
					DbNode fileMobNode = (DbNode) nodeFactory.createNode(DbNode.NO_PARENT, fileMobHandle, fileMobProperties);
					// cache properties for file mob
					getNodeAccessor().addPropertiesToCache(fileMobNode, requestedProps, fileMobProperties);

					// get master mob ids
					List<Object> masterMobIds = fileMobInfoParams.getAll("MasterMobId");

					// Every MasterMobId entry returned for this mob is kept in its result.
					FileMobInfoBulkResultGet.FileMobInfoResultGet fileMobResult = new FileMobInfoBulkResultGet.FileMobInfoResultGet(mobId, fileMobNode, fileMobProperties, masterMobIds);
					fileMobResultMap.put(mobId, fileMobResult);
				}
				return new FileMobInfoBulkResultGet(fileMobResultMap);
			}
		};
	}

	/**
	 * The caller's keys are combined with the factory's required keys so that createNode gets what
	 * it needs. The list is sized for both. For example, 3 caller keys and 4 required keys give a
	 * capacity of 7.
	 */
	private PropertyList createPropertyList(NodeFactory nodeFactory) {
		Collection<PropertyKey> requiredKeys = nodeFactory.getRequiredKeys();
		PropertyList requestedProps = new PropertyList(properties.size() + requiredKeys.size());
		requestedProps.putAllKeys(properties);
		requestedProps.putAllKeys(requiredKeys);
		return requestedProps;
	}

	@Override
	public GetFileMobInfoBulkCommand clone() {
		// fileMobs is copied for the clone. The properties list is shared, which is harmless
		// because it is unmodifiable.
		GetFileMobInfoBulkCommand clone = (GetFileMobInfoBulkCommand) super.clone();
		if (fileMobs != null) {
			clone.fileMobs = new ArrayList<FileMobInfo>(fileMobs);
		}
		return clone;
	}
}
