package com.dratetro.workgroup.abplugins.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.cache.NodeFactory;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.MalformedDataException;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ParamObject;
import net.lorrerel.JXDK.connection.ParamObjectList;
import net.lorrerel.JXDK.connection.ProjectConnection;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.common.Configuration;

/**
 * Sets the master mob info of many master mobs in bulk requests.
 */
public class SetMasterMobInfoBulkCommand extends
		AbstractCommand<MasterMobInfoBulkResultSet> {

	private static final Logger LOG = Logger
			.getLogger(SetMasterMobInfoBulkCommand.class.getName());

	/**
	 * Number of master mobs per server request, read once when the class loads, with a default of
	 * 50. It also sets the threshold above which the extra passes run.
	 */
	private static final int MAX_REQUEST_SIZE = Configuration
			.getInstance()
			.getInt(
					"com.dratetro.workgroup.abplugins.commands.SetMasterMobInfoBulkCommand.MaxRequestSize",
					50);

	/** Key for updating the NxNServer_WG_Projects property after this command. */
	private static final PropertyKey PROP_KEY_WG_PROJECTS = PropertyKey
			.get("NxNServer_WG_Projects");

	/**
	 * Creates an instance of this command.
	 * @param masterMobSetInfoList sequence of {@link MasterMobInfoSet}
	 * @return command instance
	 */
	public static SetMasterMobInfoBulkCommand create(
			Collection<MasterMobInfoSet> masterMobSetInfoList) {
		final CommandFactory factory = CommandFactory.getInstance();

		final SetMasterMobInfoBulkCommand cmd = factory
				.createParam(SetMasterMobInfoBulkCommand.class);
		cmd.setMasterMobInfoList(masterMobSetInfoList);

		return cmd;
	}

	protected SetMasterMobInfoBulkCommand() {
	    // do nothing
	}

	public MasterMobInfoBulkResultSet executeSetMasterMobInfoBulk(
			ResponseHandler responseHandler, Node node)
			throws CommandFailedException, OperationVetoException {
		return this.execute(responseHandler, node);
	}

	private List<MasterMobInfoSet> masterMobInfoList;

	/**
	 * Gets the master mobs to be updated by this command
	 * 
	 * @return sequence of {@link MasterMobInfoSet}
	 */
	public List<MasterMobInfoSet> getMasterMobInfoList() {
		return masterMobInfoList;
	}

	/**
	 * Sets the master mobs to be updated by this command
	 * 
	 * @param masterMobSetInfoList
	 *            sequence of {@link MasterMobInfoSet}
	 */
	public void setMasterMobInfoList(
			Collection<MasterMobInfoSet> masterMobSetInfoList) {
		// Null elements are rejected here, before any request is built; a null collection fails on
		// this call as well. The copy below keeps later changes to the caller's collection out of
		// this command.
		if (masterMobSetInfoList.contains(null))
			throw new NullPointerException("list element is null");

		this.masterMobInfoList = Collections
				.unmodifiableList(new ArrayList<MasterMobInfoSet>(
						masterMobSetInfoList));
	}

	private boolean createRenderedEffectLinks = false;

	/**
	 * Sets whether this command will create rendered effect links.
	 * The value is false by default or if this method is not called.
	 * @param createRenderedEffectLinks true to create rendered effect links
	 */
	public void setCreateRenderedEffectLinks(boolean createRenderedEffectLinks) {
		this.createRenderedEffectLinks = createRenderedEffectLinks;
	}

	@Override
	public SetMasterMobInfoBulkCommand clone() {
		final SetMasterMobInfoBulkCommand clone = (SetMasterMobInfoBulkCommand) super
				.clone();

		// The clone gets its own list, so the two commands never share one list instance.
		if (masterMobInfoList != null) {
			clone.masterMobInfoList = new ArrayList<MasterMobInfoSet>(
					masterMobInfoList);
		}
		return clone;
	}

	/**
	 * Decides which parts of the master mob info are sent to the server in
	 * each pass.
	 */
	private static class BulkStrategy {

		public static final BulkStrategy PREFLIGHT = new BulkStrategy(true);

		public static final BulkStrategy CREATE_MOBS = new BulkStrategy(false) {
			@Override
			public PropertyList getRequiredPropertyList(
					PropertyList requiredPropertyList) {
				return requiredPropertyList;
			}
		};

		public static final BulkStrategy CREATE_AND_UPDATE_MOBS = new BulkStrategy(
				false) {
			@Override
			public PropertyList getRequiredPropertyList(
					PropertyList requiredPropertyList) {
				return requiredPropertyList;
			}

			@Override
			public PropertyList getPropertyListUpdate(
					MasterMobInfoSet masterMobInfo) {
				return masterMobInfo.getPropertyUpdateList();
			}

			@Override
			public <T> List<T> getList(List<T> list) {
				return list;
			}

			@Override
			public AnonymousPropertyList getAnonymous(
					AnonymousPropertyList list) {
				return list;
			}
		};

		private final boolean preflight;

		public BulkStrategy(boolean preflight) {
			this.preflight = preflight;
		}

		public boolean isPreflight() {
			return preflight;
		}

		public PropertyList getRequiredPropertyList(
				PropertyList requiredPropertyList) {
			// first attempt should be a preflight, and should not return any
			// property values
			return new PropertyList();
		}

		public PropertyList getPropertyListUpdate(
				MasterMobInfoSet masterMobInfo) {
			return masterMobInfo.getMimetypeUpdateList();
		}

		/**
		 * Outside the final pass the file mob and dependency lists are sent empty rather than left
		 * out, so every request carries the same keys.
		 */
		public <T> List<T> getList(List<T> list) {
			return Collections.emptyList();
		}

		public AnonymousPropertyList getAnonymous(AnonymousPropertyList list) {
			return new AnonymousPropertyList();
		}
	}

	/**
	 * Handles the server output of one request.
	 */
	private static interface OutputParser {

		public static final OutputParser NULL_PARSER = new OutputParser() {

			@Override
			public void parseOutput(ParamList outParams) {
				// do nothing
			}
		};

		public void parseOutput(ParamList outParams)
				throws CommandFailedException, OperationVetoException;
	}

	@Override
	protected AbstractVisitorCommand<MasterMobInfoBulkResultSet> internalCommand() {
		return new AbstractVisitorCommand<MasterMobInfoBulkResultSet>() {

			@Override
			public void visitVersionControlFolder(
					final VersionControlFolderNode node)
					throws CommandFailedException, OperationVetoException {

				setMasterMobInfo(node, masterMobInfoList);
			}

			/**
			 * Runs the passes needed to set the master mob info.
			 * @param node
			 * @param masterMobInfoList
			 * @throws CommandFailedException 
			 * @throws OperationVetoException 
			 */
			private void setMasterMobInfo(
					final VersionControlFolderNode node,
					List<MasterMobInfoSet> masterMobInfoList)
					throws CommandFailedException, OperationVetoException {
				LOG.log(Level.FINEST, "SetMasterMobInfoBulkCommand::setMasterMobInfo("
			+ masterMobInfoList.size() + ")");
				// Lists larger than one request get two extra passes before the full update. For
				// 120 entries and a size of 50, each pass sends three requests (50, 50 and 20),
				// nine in all; for 50 entries or fewer only the final pass runs, as a single
				// request.
				if (masterMobInfoList.size() > MAX_REQUEST_SIZE) {
					// first pass - preflight
					
					LOG.log(Level.FINEST, "SetMasterMobInfoBulkCommand::setMasterMobInfo preflight");
					
					splitListAndProcess(node, masterMobInfoList,
							BulkStrategy.PREFLIGHT,
							OutputParser.NULL_PARSER);

					LOG.log(Level.FINEST, "SetMasterMobInfoBulkCommand::setMasterMobInfo create mobs");
					
					// second pass - actually create all of the mobs but don't
					// set metadata
					splitListAndProcess(node, masterMobInfoList,
							BulkStrategy.CREATE_MOBS,
							new OutputParser() {
								@Override
								public void parseOutput(ParamList outParams)
										throws CommandFailedException,
										OperationVetoException {
									// The results of this pass are collected into a map that is
									// then dropped. Only the cache updates made while parsing are
									// kept; the reported results come from the final pass.
									parseOutputAndUpdateCache(outParams, node,
											new HashMap<String, MasterMobInfoBulkResultSet.MasterMobInfoResultSet>());
								}
							});
				}

				LOG.log(Level.FINEST, "SetMasterMobInfoBulkCommand::setMasterMobInfo stage3");

				// third and final pass - create any missing mobs and set
				// metadata
				final Map<String, MasterMobInfoBulkResultSet.MasterMobInfoResultSet> linkNodeInfoMap = new HashMap<String, MasterMobInfoBulkResultSet.MasterMobInfoResultSet>();

				final ParamList outParams = splitListAndProcess(node,
						masterMobInfoList, BulkStrategy.CREATE_AND_UPDATE_MOBS,
						new OutputParser() {
							@Override
							public void parseOutput(ParamList outParams)
									throws CommandFailedException,
									OperationVetoException {
								parseOutputAndUpdateCache(outParams, node,
										linkNodeInfoMap);
							}
						});

				// Null only when the list was empty and no request was made, so the project node
				// is left untouched. Otherwise WGProjects comes from the last chunk of the final
				// pass.
				if (outParams != null) {
					// WGProjects should only be returned if we actually called
					// the command
					updateProjectNode(node, outParams.getString("WGProjects"));
				}

				setResult(new MasterMobInfoBulkResultSet(linkNodeInfoMap));
			}

			/**
			 * Splits the list and process commands: handles contacting the
			 * server.
			 * 
			 * @param node
			 * @param masterMobInfoList
			 * @param strategy
			 * @param parser
			 * @throws CommandFailedException
			 * @throws OperationVetoException 
			 */
			private ParamList splitListAndProcess(
					final VersionControlFolderNode node,
					List<MasterMobInfoSet> masterMobInfoList,
					BulkStrategy strategy, OutputParser parser)
					throws CommandFailedException, OperationVetoException {

				ParamList outParams = null;

				// Sends the list in consecutive chunks of at most MAX_REQUEST_SIZE, in list order,
				// with each chunk's output parsed before the next request. An empty list sends
				// nothing and returns null.
				for (int i = 0; i < masterMobInfoList.size(); i += MAX_REQUEST_SIZE) {

					final List<MasterMobInfoSet> subList = masterMobInfoList
							.subList(i, Math.min(i + MAX_REQUEST_SIZE,
									masterMobInfoList.size()));

					outParams = setMasterMobInfoOnServer(node, subList,
							strategy);
					parser.parseOutput(outParams);
				}
				// Only the output of the last chunk is returned, so callers see the server's final
				// state.
				return outParams;
			}

			/**
			 * Parses the output from the server.
			 * 
			 * @param outParams
			 * @param node
			 * @param linkNodeInfoMap
			 *            For collecting result information.
			 * @throws CommandFailedException
			 * @throws OperationVetoException 
			 */
			private void parseOutputAndUpdateCache(ParamList outParams,
					final VersionControlFolderNode node,
					Map<String, MasterMobInfoBulkResultSet.MasterMobInfoResultSet> linkNodeInfoMap)
					throws CommandFailedException, OperationVetoException {

				final List<Object> linkNodeInfos = ((ParamList) outParams
						.get("LinkNodeInfoList")).getAll("LinkNodeInfo");

				for (final Object linkNodeInfo : linkNodeInfos) {
					final ParamList linkNodeParam = (ParamList) linkNodeInfo;

					final MasterMobInfoBulkResultSet.MasterMobInfoResultSet info = getResultSetAndUpdateCache(
							linkNodeParam, node);
					if (info != null) {
						// Keyed by mob id, so a later entry with the same mob id replaces the
						// earlier one in the result.
						linkNodeInfoMap.put(info.getMobId(), info);
					}
				}
			}

			/**
			 * Updates the WG Projects property on the Project Node
			 * 
			 * @param node
			 * @param wgProjects
			 */
			private void updateProjectNode(Node node, String wgProjects)
					throws CommandFailedException {
				final ProjectNode project = JXDKUtilities.getProjectNode(node);
				final PropertyList list = new PropertyList();
				list.put(PROP_KEY_WG_PROJECTS, wgProjects);

				getNodeAccessor().addPropertiesToCache(project, list.keySet(),
						list);
			}

			/**
			 * Sets the master mob info on the server
			 * @param node
			 * @param masterMobInfoList
			 * @param strategy
			 * @throws CommandFailedException 
			 */
			private ParamList setMasterMobInfoOnServer(
					VersionControlFolderNode node,
					Collection<MasterMobInfoSet> masterMobInfoList,
					BulkStrategy strategy) throws CommandFailedException {
				ParamList inParams = new ParamList();
				inParams.set("Preflight", strategy.isPreflight());
				inParams.set("RequiredPropertyList", strategy.getRequiredPropertyList(getRequiredPropertyList(node)));

				// The flag is sent only when true, and in every pass.
				if (createRenderedEffectLinks)
					inParams.set("CreateRenderedEffectLinks", true);
				
				final ParamList masterMobParamList = new ParamList();
				for (final MasterMobInfoSet masterMobInfo : masterMobInfoList) {
					masterMobParamList.add("MasterMob",
							getMobInfoParamList(masterMobInfo, strategy));
				}
				inParams.set("MasterMobList", masterMobParamList);

				return node.runCommand(getHandler(),
						"NxNServer_WgsSetMasterMobInfoBulk", inParams);
			}

			/**
			 * Applies change log.
			 * 
			 * @param connection
			 * @param changeLog
			 * @throws CommandFailedException
			 * @throws OperationVetoException 
			 */
			private void applyChangeLog(ProjectConnection connection,
					ParamList changeLog) throws CommandFailedException, OperationVetoException {

				final NodeFactory nodeFactory = connection
						.getFreeNodeFactory();

				final List<Object> changeLogEntries = Collections
						.unmodifiableList(changeLog.getAll("ChangeLogEntry"));
				for (final Object entry : changeLogEntries) {
					final ParamList changeLogEntry = (ParamList) entry;

					final String action = changeLogEntry
							.getString("ChangeLogAction");

					final ParamObjectList parentObjectList = (ParamObjectList) changeLogEntry
							.get("ObjectListParent");
					// figure out parent node
					final int parentObjectCount = parentObjectList.length();
					// This check is outside the try block, so a malformed parent list always fails
					// the command, even when the error would otherwise be ignored.
					if (parentObjectCount != 1) {
						throw new MalformedDataException("expected 1 object, but received " + parentObjectCount + " objects");
					}
					final ParamObject parentObject = parentObjectList.get(0);

					try {
						final DbNode parentNode = DbNode.createFromHandle(
								connection, parentObject.getHandle());

						final ParamObjectList objectList = (ParamObjectList) changeLogEntry
								.get("ObjectList");
						// figure out child/target node
						final int objectCount = objectList.length();
						if (objectCount != 1) {
							throw new MalformedDataException("expected 1 object, but received " + objectCount + " objects");
						}
						final ParamObject object = objectList.get(0);
						final PropertyList objectProperties = object
								.getPropertyList();
						// apply node and properties to free cache
						final DbNode objectNode = (DbNode) nodeFactory
								.createNode(parentNode, object.getHandle(),
										objectProperties);

						// Only "created" and "deleted" touch the connection cache. Any other
						// action only builds the node in the free node factory.
						if (action.equals("created")) {
							// add node to connection cache
							SetMasterMobInfoBulkCommand.this.accessor().getNewDbChild(getHandler(), parentNode,
									object.getHandle());
							// apply properties to connection cache
							SetMasterMobInfoBulkCommand.this.accessor().addPropertiesToCache(objectNode,
									objectProperties.keySet(),
									objectProperties);
						} else if (action.equals("deleted")) {
							// invalidate node in connection cache
							SetMasterMobInfoBulkCommand.this.accessor().invalidate(objectNode, getHandler(),
									parentNode, null);
						}
					} catch (final ServerCommandFailedException e) {
						// ignore the server error with this code only
						if (e.getErrorCode() != -1986460927) {
							throw e;
						}
					}
				}
			}

			/**
			 * Applies change log and returns a result record.
			 * 
			 * @param linkNodeParam
			 * @param node
			 * @throws OperationVetoException 
			 * @throws CommandFailedException 
			 */
			private MasterMobInfoBulkResultSet.MasterMobInfoResultSet getResultSetAndUpdateCache(
					final ParamList linkNodeParam, final DbNode node) throws CommandFailedException, OperationVetoException {

				final ProjectConnection connection = node.getConnection();

				final NodeFactory nodeFactory = connection
						.getFreeNodeFactory();

				final ParamObjectList parentObjectList = (ParamObjectList) linkNodeParam
						.get("ObjectListParent");

				final int parentObjectCount = parentObjectList
						.length();
				if (parentObjectCount != 1) {
					throw new MalformedDataException("expected 1 object, but received " + parentObjectCount + " objects");
				}
				final ParamObject parentObject = parentObjectList
						.get(0);

				final PropertyList properties = parentObject
						.getPropertyList();

				final DbNode parentNode = DbNode.createFromHandle(
						connection, parentObject.getHandle());

				// The parent's properties are cached before the result node is built under that
				// parent.
				getNodeAccessor().addPropertiesToCache(parentNode,
						properties.keySet(), properties);

				final ParamObjectList linkNodeObjectList = (ParamObjectList) linkNodeParam
						.get("ObjectList");

				final int linkNodeCount = linkNodeObjectList.length();

				if (linkNodeCount != 1) {
					throw new MalformedDataException("expected 1 object, but received " + linkNodeCount + " objects");
				}

				final ParamObject linkNodeObject = linkNodeObjectList.get(0);

				final PropertyList linkNodeProperties = linkNodeObject
						.getPropertyList();

				// The server may return the target node instead of a link
				// node. The change log is applied afterwards to keep the
				// cache current.

				final DbNode resultParent;

				// MimeType_Inherit property should be "Share" for a link node.
				if (!linkNodeProperties.getString(
						PropertyKey.MIMETYPE_INHERIT, null).equalsIgnoreCase(
						"Share")) {
					LOG.log(Level.FINE, "SetMasterMobInfoBulk returned target node instead of link node for object " + linkNodeObject.getHandle()
							+ ", type "
							+ linkNodeProperties.getString(
									PropertyKey.MIMETYPE_INHERIT, null));

					// This is the target node, so it gets no parent.

					resultParent = DbNode.NO_PARENT;
				} else {
					resultParent = parentNode;
				}

				final DbNode resultNode = (DbNode) nodeFactory.createNode(
						resultParent, linkNodeObject.getHandle(),
						linkNodeProperties);

				// cache link node properties
				getNodeAccessor().addPropertiesToCache(
						resultNode, linkNodeProperties.keySet(),
						linkNodeProperties);

				final String mobId = linkNodeParam.getString("MobId");

				final ParamList changeLog = (ParamList) linkNodeParam
						.get("ChangeLog");

				// Runs after the result node is cached, so the change log entries see that node
				// already in place.
				applyChangeLog(connection, changeLog);

				return new MasterMobInfoBulkResultSet.MasterMobInfoResultSet(
						resultParent, resultNode, mobId);
			}

			/**
			 * Converts a {@link MasterMobInfoSet} object into a parameter list
			 * 
			 * @param masterMobInfo
			 */
			private ParamList getMobInfoParamList(
					final MasterMobInfoSet masterMobInfo, BulkStrategy strategy) {

				final DbNode parent = (DbNode) masterMobInfo.getParent();
				final String mobId = masterMobInfo.getMobId();

				final ParamList mobInfoParamList = new ParamList();
				// The parent must be a DbNode, since the cast fails for any other node type.
				mobInfoParamList.set("ParentHandle", parent.getHandle());
				mobInfoParamList.set("MobId", mobId);
				mobInfoParamList.set("PropertyListUpdate",
						strategy.getPropertyListUpdate(
								masterMobInfo));

				addFileMobList(mobInfoParamList, "FileMobListUpdate",
						strategy.getList(
								masterMobInfo
								.getFileMobInfoUpdateList()));

				addFileMobList(mobInfoParamList, "FileMobListRemove",
						strategy.getList(
								masterMobInfo
										.getFileMobInfoRemoveList()));

				addDependencyList(mobInfoParamList, "DependencyListUpdate",
						strategy.getList(
								masterMobInfo.getDependencyUpdateIds()));
				addDependencyList(mobInfoParamList, "DependencyListRemove",
						strategy.getList(
								masterMobInfo
										.getDependencyRemoveIds()));

				addAddAPList(
						mobInfoParamList,
						strategy
								.getAnonymous(masterMobInfo
										.getAnonymousPropertyAddList()));

				addUpdateAPList(
						mobInfoParamList,
						strategy
								.getAnonymous(masterMobInfo
										.getAnonymousPropertyUpdateList()));

				addRemoveAPList(
						mobInfoParamList,
						strategy
								.getAnonymous(masterMobInfo
										.getAnonymousPropertyRemoveList()));

				return mobInfoParamList;
			}

			/**
			 * Adds add anonymous property list parameters.
			 * 
			 * @param parentParam
			 * @param propList
			 */
			private void addAddAPList(final ParamList parentParam,
					final AnonymousPropertyList propList) {
				ParamList apListParam = new ParamList();
				for (final AnonymousPropertyKey key : propList.keySet()) {
					final ParamList anonymousProperty = new ParamList();
					final String value = propList.getString(key);

					if (value == null) {
						throw new NullPointerException("value");
					}
					anonymousProperty.set("Handle", key.getHandle());
					anonymousProperty.set("Value", value);

					apListParam.add("AnonymousProperty", anonymousProperty);
				}
				parentParam.set("AnonymousPropertyListAdd", apListParam);
			}

			/**
			 * Adds update anonymous property list parameters.
			 * 
			 * @param parentParam
			 * @param propList
			 */
			private void addUpdateAPList(final ParamList parentParam,
					final AnonymousPropertyList propList) {
				final ParamList apListParam = new ParamList();
				for (final AnonymousPropertyKey key : propList.keySet()) {
					final String value = propList.getString(key);

					final ParamList anonymousProperty = new ParamList();
					if (value == null) {
						throw new NullPointerException("value");
					}

					if (key.getId() == null) {
						throw new NullPointerException("id");
					}
					anonymousProperty.set("Handle", key.getHandle());
					anonymousProperty.set("Id", key.getId());
					anonymousProperty.set("Value", value);

					apListParam.add("AnonymousProperty", anonymousProperty);

				}
				parentParam.set("AnonymousPropertyListUpdate", apListParam);
			}

			/**
			 * Adds remove anonymous property list parameters.
			 * 
			 * @param parentParam
			 * @param propList
			 */
			private void addRemoveAPList(final ParamList parentParam,
					final AnonymousPropertyList propList) {
				final ParamList apListParam = new ParamList();
				for (final AnonymousPropertyKey key : propList.keySet()) {

					final ParamList anonymousProperty = new ParamList();
					final Integer id = key.getId();
					if (id == null) {
						throw new NullPointerException("id");
					} else if (id.intValue() == 0) {
						throw new IllegalArgumentException("id");
					}

					anonymousProperty.set("Handle", key.getHandle());
					anonymousProperty.set("Id", id);
					anonymousProperty.set("Value", "");

					apListParam.add("AnonymousProperty", anonymousProperty);
				}
				parentParam.set("AnonymousPropertyListRemove", apListParam);
			}

			/**
			 * Adds dependency list parameters.
			 * 
			 * @param parentParam
			 * @param paramName
			 * @param dependencyList
			 */
			private void addDependencyList(final ParamList parentParam,
					final String paramName, final List<String> dependencyList) {
				final ParamList dependencyListParam = new ParamList();

				for (final String dependencyMobId : dependencyList) {
					dependencyListParam.add("MobId", dependencyMobId);
				}
				parentParam.set(paramName, dependencyListParam);
			}

			/**
			 * Adds file mob list parameters.
			 * 
			 * @param parentParam
			 * @param paramName
			 * @param fileMobList
			 */
			private void addFileMobList(final ParamList parentParam,
					final String paramName,
					final List<FileMobInfoSet> fileMobList) {
				final ParamList fileMobListParam = new ParamList();

				for (final FileMobInfoSet mobInfo : fileMobList) {
					fileMobListParam.add("MobId", mobInfo.getMobId());
				}
				parentParam.set(paramName, fileMobListParam);
			}

			/**
			 * Gets the required property list.
			 * 
			 * @param node
			 *            A node to get the {@link NodeFactory}
			 */
			private PropertyList getRequiredPropertyList(DbNode node) {
				final NodeFactory nodeFactory = node.getConnection()
						.getFreeNodeFactory();

				final Collection<PropertyKey> requiredProps = nodeFactory
						.getRequiredKeys();

				final PropertyList requiredPropertyList = new PropertyList();
				requiredPropertyList.putAllKeys(requiredProps);

				return requiredPropertyList;
			}
		};
	}
}
