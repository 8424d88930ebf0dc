/*
 * Links existing assets into a destination bin and returns monikers for the new links. Callers set
 * either moniker strings or nodes before execute. execute first rejects bad input, a destination
 * that is not a folder, a local bin or a project root. executeAddAssociation then resolves
 * monikers to nodes if no nodes were given and sends all DbNode entries to the folder as one
 * request that creates mob links. Operation events are fired on the handler before and after the
 * links are made. When the folder emulates referenced assets, rendered effects are rejected and
 * the folder's children are refreshed.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.ref.ObjectMoniker;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Log;

public class AvAddAssociationCmd extends AvCommand<List<ObjectMoniker>> {
   /**
    * Moniker strings that are resolved to nodes only when no nodes were supplied.
    */
   private List<String> monikers;

   /**
    * Nodes to link. executeAddAssociation overwrites this with the nodes it resolves from
    * monikers, so after a run a later setMonikers call throws.
    */
   private List<? extends Node> nodes;

   static final int RESPONSE_HANDLER_FREQUENCY = 10;

   /**
    * Callers obtain instances from the command factory and then set either monikers or nodes
    * before calling execute.
    */
   public static AvAddAssociationCmd create() {
      return CommandFactory.getInstance().createParam(AvAddAssociationCmd.class);
   }

   List<String> getMonikers() {
      return monikers;
   }

   List<? extends Node> getNodes() {
      return nodes;
   }

   /**
    * Nodes and monikers are mutually exclusive. Once a non-empty node list is set, monikers cannot
    * be set, because execution only resolves monikers when nodes is null or empty.
    */
   public void setMonikers(List<String> n) {
      if (nodes != null && !nodes.isEmpty()) {
         throw new IllegalStateException("monikers would be ignored!");
      }

      this.monikers = n;
   }

   /**
    * Works like setMonikers the other way round: a node list is refused once a non-empty moniker
    * list is set, so the two setters never leave both inputs non-empty.
    */
   public void setNodes(List<? extends Node> n) {
      if (monikers != null && !monikers.isEmpty()) {
         throw new IllegalStateException("monikers would be ignored!");
      }

      this.nodes = n;
   }

   @Override
   public List<ObjectMoniker> execute(ResponseHandler handler, Node container) throws CommandFailedException,
            OperationVetoException {
      if (Log.getInstance().isLoggable(Log.DEBUG)) {
         Log.writeDebug("AvAddAssociationCmd::execute(" + handler + "," + container + ")");
         Log.writeDebug("monikers=" + monikers);
         Log.writeDebug("nodes=" + nodes);
      }

      // Both inputs null or empty are rejected before the destination is inspected; for example
      // monikers=[] with nodes=null fails here.
      if (((monikers == null || monikers.isEmpty()) && (nodes == null || nodes.isEmpty()))) {
         String errorStr =
                  InterplayLegacyLocalization.getInstance().getString(
                           "com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");

         Log.writeError(errorStr);

         throw new CommandFailedException(errorStr);
      }

      if (!(container instanceof FolderNode)) {
         String errorStr =
                  InterplayLegacyLocalization.getInstance().getString(
                           "com.dratetro.workgroup.abplugins.exception.DestinationIsNotFolderNode");

         Log.writeError(errorStr);

         throw new CommandFailedException(errorStr);
      }

      // Checks run in this order: input, folder type, local bin, project root. The first one that
      // fails decides which localized message is logged and thrown.
      if (AvUtil.IsInLocalBin((DbNode) container)) {
         String errorStr =
                  InterplayLegacyLocalization.getInstance().getString(
                           "com.dratetro.workgroup.abplugins.exception.AddAssociationToLocalBinNotAllowed");

         Log.writeError(errorStr);

         throw new CommandFailedException(errorStr);
      }

      FolderNode folder = (FolderNode) container;

      if (folder instanceof ProjectNode) {
         String errorStr =
                  InterplayLegacyLocalization.getInstance().getString(
                           "com.dratetro.workgroup.abplugins.exception.AvidAssetNotAllowedInRootFolder");

         Log.writeError(errorStr);

         throw new CommandFailedException(errorStr);
      }

      // Must be stored before executeAddAssociation, which uses getProjectNode for the Sent To
      // Playback redirect and for moniker resolution.
      setProjectNode(JXDKUtilities.getProjectNode(container));

      // Wraps the list so callers cannot modify the returned monikers.
      return Collections.unmodifiableList(executeAddAssociation(handler, container));
   }

   private List<ObjectMoniker> executeAddAssociation(ResponseHandler handler, Node container)
            throws CommandFailedException, OperationVetoException {
      FolderNode containerFolder = (FolderNode) container;

      // check if the association is being added to Sent to Playback
      if (AvUtil.IsInSentToPlayback(containerFolder)) {
         // redirect to the Sent To Playback folder of the project
         containerFolder = createSentToPlaybackFolder(getProjectNode());
      }

      // Read from the folder after any redirect. It decides both the rendered-effect rejection and
      // the refresh of the children at the end.
      boolean emulatedReferencedAssets =
               containerFolder.hasCapability(CapabilityType.EMULATE_REFERENCED_ASSETS_CAPABLE);

      if (nodes == null || nodes.isEmpty()) {
         // Only reached with a non-empty moniker list, because execute rejected the case where
         // both inputs are empty.
         nodes = AvUtil.getNodesFromMonikers(getProjectNode(), monikers);
      }

      // The start event names the first node, or the container when resolution produced no nodes
      // (for example monikers that match nothing).
      if (handler != null) {
         if (!nodes.isEmpty()) {
            handler.fireOperationEvent(nodes.get(0), this.getClass().getName(), true);
         } else {
            handler.fireOperationEvent(container, this.getClass().getName(), true);
         }
      }

      List<DbNode> dbNodes = new ArrayList<DbNode>(nodes.size());

      // Entries that are not DbNode are skipped without error. A single rendered effect fails the
      // whole command before any link is created.
      for (Node node : nodes) {
         if (node instanceof DbNode) {
            if (emulatedReferencedAssets) {
               if (node.properties().getString(PropertyKey.MIMETYPE_INHERIT, "").equals(
                        AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT)) {
                  String errorStr =
                           InterplayLegacyLocalization.getInstance().getString(
                                    "com.dratetro.workgroup.abplugins.exception.RenderedEffectCannotBeCopied");

                  throw new CommandFailedException(errorStr);
               }
            }

            dbNodes.add((DbNode) node);
         }
      }

      // All links are created in one request against the folder, which may be the redirected one.
      // Each returned link node yields one moniker.
      List<LinkNode> linkNodes =
               AvInterfaceNodeAccessor.instance.requests(containerFolder).createMobLinks().nodes(dbNodes).execute().linkNodes();

      List<ObjectMoniker> returnMonikers = new ArrayList<ObjectMoniker>(linkNodes.size());

      for (LinkNode linkNode : linkNodes) {
         returnMonikers.add(new ObjectMoniker(linkNode));
      }

      // The end event names the original container even when the links went into the Sent To
      // Playback folder.
      if (handler != null) {
         handler.fireOperationEvent(container, this.getClass().getName(), false);
      }

      // refresh the children of the container
      if (Configuration.getInstance().getBoolean("net.lorrerel.JXDK.showReferencedAssets", true)) {
         if (emulatedReferencedAssets) {
            containerFolder.children().update();
         }
      }

      return returnMonikers;
   }

   /**
    * Copies both lists, so replacing or changing the clone's lists does not affect the original's
    * list objects. The elements themselves are shared.
    */
   @Override
   public Object clone() {
      AvAddAssociationCmd clone = (AvAddAssociationCmd) super.clone();

      if (monikers != null) {
         clone.monikers = new ArrayList<String>(monikers);
      }

      if (nodes != null) {
         clone.nodes = new ArrayList<Node>(nodes);
      }

      return clone;
   }
}
