/*
 * Fetches master-mob details for a list of mob ids through one or more bulk server calls and
 * gathers them into a MasterMobInfoBulkResultGet keyed by mob id. Callers build the command with
 * create, set the property lists and dependency flags, then run executeGetMasterMobInfoBulk. The
 * anonymous visitor returned by internalCommand does the work when it visits a version-control
 * folder. It splits the list into chunks of MAX_REQUEST_SIZE, sends each chunk as
 * NxNServer_WgsGetMasterMobInfoBulk with the requested property lists, and turns the returned
 * object lists into cached DbNodes. The setters' values are read when each request is built, so
 * they must be set before execution.
 */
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
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeAccessor;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.cache.NodeFactory;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.MalformedDataException;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ParamObject;
import net.lorrerel.JXDK.connection.ParamObjectList;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.common.Configuration;

public class GetMasterMobInfoBulkCommand extends AbstractCommand<MasterMobInfoBulkResultGet> {

   private static final Logger LOG = Logger.getLogger(com.dratetro.workgroup.abplugins.commands.GetMasterMobInfoBulkCommand.class.getName());
   /**
    * Read once at class load from the configuration key formed by the class name plus
    * ".MaxRequestSize", defaulting to 50; it caps the number of mob entries sent per server call.
    */
   private static final int MAX_REQUEST_SIZE = Configuration.getInstance().getInt(com.dratetro.workgroup.abplugins.commands.GetMasterMobInfoBulkCommand.class.getName() + ".MaxRequestSize", 50);
   /**
    * Unmodifiable copy made by setMasterMobInfoList; its order fixes the chunk boundaries.
    */
   private List<MasterMobInfoGet> masterMobInfoList;
   /**
    * Property lists requested for link and target nodes; each request adds the node factory's
    * required keys into these same objects.
    */
   private PropertyList linkNodeProperties;
   private PropertyList targetNodeProperties;
   /**
    * Only the handles of these keys are sent; the stored values play no part in the request.
    */
   private AnonymousPropertyList anonymousProperties;
   private boolean doGetDependencies;
   private boolean doSkipBackwardDependencies;
   private boolean doGetLinkNodeParents;

   public static com.dratetro.workgroup.abplugins.commands.GetMasterMobInfoBulkCommand create(List<MasterMobInfoGet> masterMobInfoList) {
      // The constructor is protected, so instances come from CommandFactory and are then given the
      // mob list.
      CommandFactory factory = CommandFactory.getInstance();
      com.dratetro.workgroup.abplugins.commands.GetMasterMobInfoBulkCommand cmd = factory.createParam(com.dratetro.workgroup.abplugins.commands.GetMasterMobInfoBulkCommand.class);
      cmd.setMasterMobInfoList(masterMobInfoList);
      return cmd;
   }

   protected GetMasterMobInfoBulkCommand() {
      linkNodeProperties = new PropertyList();
      targetNodeProperties = new PropertyList();
      anonymousProperties = new AnonymousPropertyList();
      // Defaults: no dependencies, backward dependencies skipped, no link-node parents.
      doGetDependencies = false;
      doSkipBackwardDependencies = true;
      doGetLinkNodeParents = false;
   }

   public void setMasterMobInfoList(List<MasterMobInfoGet> masterMobInfoList) {
      // Null elements are rejected before copying, and a null list fails on contains; the copy
      // keeps later caller changes out of the request.
      if (masterMobInfoList.contains(null)) {
         throw new NullPointerException("list element is null");
      }
      masterMobInfoList = new ArrayList<MasterMobInfoGet>(masterMobInfoList);
      this.masterMobInfoList = Collections.unmodifiableList(masterMobInfoList);
   }

   public void setLinkNodeProperties(PropertyList properties) {
      linkNodeProperties = properties;
   }

   public PropertyList getLinkNodeProperties() {
      return linkNodeProperties;
   }

   public void setTargetNodeProperties(PropertyList properties) {
      targetNodeProperties = properties;
   }

   public PropertyList getTargetNodeProperties() {
      return targetNodeProperties;
   }

   public void setAnonymousProperties(AnonymousPropertyList properties) {
      anonymousProperties = properties;
   }

   public AnonymousPropertyList getAnonymousProperties() {
      return anonymousProperties;
   }

   public void setDoGetDependencies(boolean getDependencies) {
      doGetDependencies = getDependencies;
   }

   public boolean doGetDependencies() {
      return doGetDependencies;
   }

   public void setSkipBackwardDependencies(boolean skipBackwardDependencies) {
      doSkipBackwardDependencies = skipBackwardDependencies;
   }

   public boolean doSkipBackwardDependencies() {
      return doSkipBackwardDependencies;
   }

   public void setDoGetLinkNodeParents(boolean getLinkNodeParents) {
      doGetLinkNodeParents = getLinkNodeParents;
   }

   public boolean doGetLinkNodeParents() {
      return doGetLinkNodeParents;
   }

   /**
    * Package-private access to the unmodifiable list.
    */
   List<MasterMobInfoGet> getMasterMobInfoList() {
      return masterMobInfoList;
   }

   public MasterMobInfoBulkResultGet executeGetMasterMobInfoBulk(ResponseHandler responseHandler, Node node) throws CommandFailedException, OperationVetoException {
      // Typed entry point that simply runs the inherited execute.
      return this.execute(responseHandler, node);
   }

   protected AbstractVisitorCommand<MasterMobInfoBulkResultGet> internalCommand() {
      return new AbstractVisitorCommand<MasterMobInfoBulkResultGet>() {
         // Accepts at most one object: more than one throws MalformedDataException, and none
         // returns null. The node gets no parent, and its returned properties are put in the
         // accessor's cache under the requested keys. Unlike the list variant, a null object list
         // is not handled.
         private DbNode createSingleNodeFromParamObjectList(NodeFactory nodeFactory, ParamObjectList objectList, PropertyList requestedProperties) throws CommandFailedException {
            int objectCount = objectList.length();
            if (objectCount > 1) {
               throw new MalformedDataException("expected 1 object, but received " + objectCount + " objects");
            }
            if (objectCount == 0) {
               return null;
            }

            ParamObject object = objectList.get(0);
            PropertyList properties = object.getPropertyList();
            DbNode node = (DbNode) nodeFactory.createNode(DbNode.NO_PARENT, object.getHandle(), properties);
            NodeAccessor nodeAccessor = getNodeAccessor();
            nodeAccessor.addPropertiesToCache(node, requestedProperties.keySet(), properties);
            return node;
         }

         // Same conversion for any number of objects; a null object list yields an empty list,
         // never null.
         private List<DbNode> createNodeListFromParamObjectList(NodeFactory nodeFactory, ParamObjectList objectList, PropertyList requestedProperties) throws CommandFailedException {
            List<DbNode> nodes = new ArrayList<DbNode>();

            if (objectList == null) {
               return nodes;
            }

            int objectCount = objectList.length();
            NodeAccessor nodeAccessor = getNodeAccessor();

            for (int i = 0; i < objectCount; i++) {
               ParamObject object = objectList.get(i);
               PropertyList properties = object.getPropertyList();
               DbNode node = (DbNode) nodeFactory.createNode(DbNode.NO_PARENT, object.getHandle(), properties);
               nodeAccessor.addPropertiesToCache(node, requestedProperties.keySet(), properties);
               nodes.add(node);
            }

            return nodes;
         }

         // Same zero-or-one rule; returns the single object's raw property list, or null when
         // there is no object or the entry is null.
         private PropertyList createPropertyListFromParamObjectList(ParamObjectList objectList) throws CommandFailedException {
            int objectCount = objectList.length();
            if (objectCount > 1) {
               throw new MalformedDataException("expected 1 object, but received " + objectCount + " objects");
            }

            if (objectCount == 0) {
               return null;
            }

            ParamObject object = objectList.get(0);
            if (object != null) {
               return object.getPropertyList();
            }
            return null;
         }

         public void visitVersionControlFolder(VersionControlFolderNode node) throws CommandFailedException, OperationVetoException {
            // Request the master mob infos in chunks of at most MAX_REQUEST_SIZE
            Map<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> masterMobInfoMap = new HashMap<>();
            for (int i = 0; i < masterMobInfoList.size(); i += MAX_REQUEST_SIZE) {
               List<MasterMobInfoGet> subList = masterMobInfoList.subList(i, Math.min(i + MAX_REQUEST_SIZE, masterMobInfoList.size()));
               masterMobInfoMap.putAll(getMasterMobInfoMap(node, subList));
            }

            MasterMobInfoBulkResultGet resultGet = new MasterMobInfoBulkResultGet(masterMobInfoMap);
            // The result is set only after every chunk has succeeded; an exception in any chunk
            // stops before this point.
            setResult(resultGet);
         }

         private Map<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> getMasterMobInfoMap(VersionControlFolderNode node, List<MasterMobInfoGet> masterMobInfoList) throws CommandFailedException {
            ParamList inParams = new ParamList();
            inParams.set("GetDependencies", doGetDependencies());
            inParams.set("SkipBackwardDependencies", doSkipBackwardDependencies());
            inParams.set("GetLinkNodeParents", doGetLinkNodeParents());
            inParams.set("AnonymousPropertyList", createAnonymousPropertyList());
            // The free node factory's required keys are added to every requested property list, so
            // the returned objects include the keys this factory asks for.
            NodeFactory nodeFactory = node.getConnection().getFreeNodeFactory();
            Collection<PropertyKey> requiredProps = nodeFactory.getRequiredKeys();
            PropertyList parentNodeProperties = new PropertyList();
            parentNodeProperties.putAllKeys(requiredProps);
            inParams.set("PropertyListParent", parentNodeProperties);
            // getLinkNodeProperties returns the field itself, so the required keys are added to
            // the command's own list and stay there for later chunks and runs; the target list is
            // treated the same way.
            PropertyList linkNodeProperties = getLinkNodeProperties();
            linkNodeProperties.putAllKeys(requiredProps);
            inParams.set("PropertyListLinkNode", linkNodeProperties);
            PropertyList linkNodeParentProperties = new PropertyList();
            linkNodeParentProperties.putAllKeys(requiredProps);
            inParams.set("PropertyListLinkNodeParent", linkNodeParentProperties);
            PropertyList targetNodeProperties = getTargetNodeProperties();
            targetNodeProperties.putAllKeys(requiredProps);
            inParams.set("PropertyListTargetNode", targetNodeProperties);
            ParamList masterMobParamList = new ParamList();
            for (MasterMobInfoGet masterMobInfo : masterMobInfoList) {
               String mobId = masterMobInfo.getMobId();
               // Each entry sends its mob id and the handle of its parent; the parent must be a
               // DbNode or this cast throws ClassCastException.
               DbNode parent = (DbNode) masterMobInfo.getParent();
               ParamList mobInfoParamList = new ParamList();
               mobInfoParamList.set("MobId", mobId);
               mobInfoParamList.set("ParentHandle", parent.getHandle());
               masterMobParamList.add("MasterMob", mobInfoParamList);
            }
            inParams.set("MasterMobList", masterMobParamList);
            // One round trip per chunk; the handler comes from the running visitor.
            ParamList outParams = node.runCommand(getHandler(), "NxNServer_WgsGetMasterMobInfoBulk", inParams);
            // Results are read by position up to MobCount rather than matched to the requested
            // ids; each map key comes from the MobId that is returned.
            int mobCount = outParams.getInt("MobCount");
            ParamList masterMobList = (ParamList) outParams.get("MasterMobList");
            Map<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> masterMobInfoMap = new HashMap<>();
            for (int mob = 0; mob < mobCount; mob++) {
               ParamList masterMobInfo = (ParamList) masterMobList.get("MasterMobInfo", mob);
               String mobId = masterMobInfo.getString("MobId");
               AnonymousPropertyList anonPropList = new AnonymousPropertyList();

               ParamObjectList parentObjectList = (ParamObjectList) masterMobInfo.get("ObjectListParent");
               DbNode parentNode = createSingleNodeFromParamObjectList(nodeFactory, parentObjectList, parentNodeProperties);

               ParamObjectList linkNodeObjectList = (ParamObjectList) masterMobInfo.get("ObjectListLinkNode");
               DbNode dbNode = createSingleNodeFromParamObjectList(nodeFactory, linkNodeObjectList, linkNodeProperties);
               // A link node of another type is logged with its class, handle, flags and the
               // requested link-node properties before the cast below.
               if (dbNode != null && !(dbNode instanceof LinkNode)) {
                  LOG.log(Level.SEVERE, "Invalid node type (" + dbNode.getClass().toString() + "; expected LinkNode; handle: "
                        + dbNode.getHandle() + "; flags: " + dbNode.getFlags() + ") returned from GetMasterMobInfoBulk in "
                        + "ObjectListLinkNode. " + linkNodeProperties.toString());
               }
               LinkNode linkNode = (LinkNode) dbNode;

               ParamObjectList linkNodeParentObjectList = (ParamObjectList) masterMobInfo.get("ObjectListLinkNodeParents");
               List<DbNode> linkNodeParents = createNodeListFromParamObjectList(nodeFactory, linkNodeParentObjectList, linkNodeParentProperties);

               ParamObjectList targetNodeObjectList = (ParamObjectList) masterMobInfo.get("ObjectListTargetNode");
               DbNode targetNode = createSingleNodeFromParamObjectList(nodeFactory, targetNodeObjectList, targetNodeProperties);

               ParamList anonProperties = (ParamList) masterMobInfo.get("AnonymousPropertyList");
               // Each returned anonymous property is keyed by its id and handle together and
               // stores its string value.
               if (anonProperties != null && anonPropList.isEmpty()) {
                  for (Object o : anonProperties.getAll("AnonymousProperty")) {
                     ParamList anonProp = (ParamList) o;
                     int handle = anonProp.getInt("Handle");
                     int id = anonProp.getInt("Id");
                     String value = anonProp.getString("Value");
                     anonPropList.put(AnonymousPropertyKey.get(id, handle), value);
                  }
               }
               // The file mob, forward dependency and backward dependency sections are each
               // reduced to their list of MobId values.
               ParamList fileMobParam = (ParamList) masterMobInfo.get("FileMOBs");
               List<Object> fileMobs = fileMobParam.getAll("MobId");
               ParamList forwardDependencyMobParam = (ParamList) masterMobInfo.get("ForwardDependencyList");
               List<Object> forwardDependencyMobs = forwardDependencyMobParam.getAll("MobId");
               ParamList backwardDependencyMobParam = (ParamList) masterMobInfo.get("BackwardDependencyList");
               List<Object> backwardDependencyMobs = backwardDependencyMobParam.getAll("MobId");

               // extract the property list used to create each node
               PropertyList linkNodePropertyList = createPropertyListFromParamObjectList(linkNodeObjectList);
               // These are the same property lists the link and target nodes were built from,
               // handed to the result as they arrived.
               PropertyList targetNodePropertyList = createPropertyListFromParamObjectList(targetNodeObjectList);
               MasterMobInfoBulkResultGet.MasterMobInfoResultGet masterMobInfoResult = new MasterMobInfoBulkResultGet.MasterMobInfoResultGet(parentNode,
                     mobId, fileMobs, forwardDependencyMobs, backwardDependencyMobs,
                     linkNode, linkNodeParents, targetNode, anonPropList, linkNodePropertyList, targetNodePropertyList);
               // A mob id that appears twice in one response keeps its last entry.
               masterMobInfoMap.put(mobId, masterMobInfoResult);
            }

            return masterMobInfoMap;
         }
      };
   }

   /**
    * Sends one AnonymousProperty entry per requested key, holding only that key's handle.
    */
   private ParamList createAnonymousPropertyList() {
      ParamList anonPropParamList = new ParamList();
      for (AnonymousPropertyKey propKey : getAnonymousProperties().keySet()) {
         int propHandle = propKey.getHandle();
         ParamList anonPropParam = new ParamList();
         anonPropParam.add("Handle", propHandle);
         anonPropParamList.add("AnonymousProperty", anonPropParam);
      }

      return anonPropParamList;
   }

   @Override
   public GetMasterMobInfoBulkCommand clone() {
      // Copies the anonymous properties key by key and clones both property lists, so required
      // keys added during one run do not show up in the other copy. The mob list becomes a plain
      // ArrayList holding the same elements.
      GetMasterMobInfoBulkCommand clone = (GetMasterMobInfoBulkCommand) super.clone();
      if (anonymousProperties != null) {
         clone.anonymousProperties = new AnonymousPropertyList();
         for (AnonymousPropertyKey key : anonymousProperties.keySet()) {
            clone.anonymousProperties.put(key, anonymousProperties.getString(key));
         }
      }
      if (masterMobInfoList != null) {
         clone.masterMobInfoList = new ArrayList<>(masterMobInfoList);
      }
      if (linkNodeProperties != null) {
         clone.linkNodeProperties = linkNodeProperties.clone();
      }
      if (targetNodeProperties != null) {
         clone.targetNodeProperties = targetNodeProperties.clone();
      }
      return clone;
   }

}
