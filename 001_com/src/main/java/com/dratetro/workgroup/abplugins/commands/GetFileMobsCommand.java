/*
 * Walks the file mobs under a node and picks one video file mob by resolution rank, then appends
 * it to a list the caller supplies. For non-archive nodes, execute first opens a media-indexer
 * connection; if that fails it returns null without visiting anything. The inherited traversal
 * then calls visitFileMob for file mobs and calls pushDown/popUp around each level. visitFileMob
 * keeps the best resolution index seen so far for audio and for video, and popUp appends the
 * chosen video node once the depth counter is back at zero. setQuality, called before execution,
 * picks "Highest" or "Lowest" and resets both running indices.
 */
package com.dratetro.workgroup.abplugins.commands;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.abplugins.util.DefaultMediaIndexerConnection;
import com.dratetro.workgroup.abplugins.util.FileMobOnlineStatus;
import com.dratetro.workgroup.abplugins.util.MediaIndexerConnection;
import com.dratetro.workgroup.abplugins.util.Resolution;
import com.dratetro.workgroup.abplugins.util.Resolutions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.Log;

public class GetFileMobsCommand extends AbstractMobVisitorCommand implements Cloneable {

   // Data
   private List<Node> fileMobList;

   // Resolution parameters
   private int currentVideoIdx;
   /**
    * Like currentVideoIdx above it, holds the resolutionLookup position of the best match so far;
    * the starting bound is set by the constructor or by setQuality.
    */
   private int currentAudioIdx;
   private Node currentVideoNode;

   /**
    * Depth counter kept by pushDown and popUp; zero means the traversal is back at its starting
    * level.
    */
   private int currentLevel = 0;
   private String quality;
   /**
    * Ordered resolution table in which a resolution's index is its rank, so a higher index counts
    * as a higher quality here.
    */
   private static List<Resolution> resolutionLookup = Resolutions.all();
   /**
    * The two properties read for each file mob in a single getAll call.
    */
   private List<PropertyKey> fileMobProperties;

   /**
    * Assigned only for non-archive nodes; while it is null, existence is checked through
    * FileMobOnlineStatus instead.
    */
   private MediaIndexerConnection connection;

   /**
    * The defaults are Highest with both indices at -1, so only a resolution present in the lookup
    * (index 0 or above) can be selected.
    */
   public GetFileMobsCommand(List<Node> fileMobList) throws CommandFailedException {
      this.fileMobList = fileMobList;
      this.quality = "Highest";
      this.currentAudioIdx = -1;
      this.currentVideoIdx = -1;
      this.fileMobProperties = new ArrayList<PropertyKey>(2);
      this.fileMobProperties.add(AvPropertyKeys.RESOLUTIONUIDDIRECT);
      this.fileMobProperties.add(AvPropertyKeys.TRACKTYPEDIRCT);
   }

   @Override
   public Node execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
      // Non-archive nodes need the media indexer; if no connection can be obtained, the visit is
      // skipped and null is returned instead of failing the command.
      if (!AvUtil.isArchiveNode(node)) {
         try {
            connection = DefaultMediaIndexerConnection.getConnection(node);
         } catch (CommandFailedException ex) {
            Log.writeDebug("GetFileMobsCommand MediaIndexer not initialized");
            return null;
         }
      }
      return super.execute(handler, node);
   }

   private boolean fileMobExists(Node node) throws CommandFailedException {
      if (connection != null) {
         // A file mob counts as existing when the indexer resolves its name, used as the id, to a
         // non-null path.
         return connection.getPathById(Collections.singletonList(node.getName())).get(0) != null;
      } else {
         return FileMobOnlineStatus.isOnline(node);
      }
   }

   @Override
   protected void visitFileMob(ResponseHandler handler, Node node) throws CommandFailedException {
      // Fetch FileMob properties
      PropertyMap pmap = node.properties().getAll(fileMobProperties);
      int currentNodeResolutionUID = pmap.getInt(AvPropertyKeys.RESOLUTIONUIDDIRECT);
      String currentTrack = pmap.getString(AvPropertyKeys.TRACKTYPEDIRCT, null);

      Resolution currentNodeResolution = Resolutions.fromVCID(currentNodeResolutionUID);
      // Track types starting with "A" are audio; any other value, including a missing one, goes to
      // the video branch.
      if ((currentTrack != null) && (currentTrack.startsWith("A"))) {
         // If audio, track the index according to the requested quality, only for existing file mobs
         int idx = resolutionLookup.indexOf(currentNodeResolution);
         if (this.quality.equals("Highest") && (idx > currentAudioIdx)) {
            if (fileMobExists(node)) {
               currentAudioIdx = idx;
            }
         } else if (this.quality.equals("Lowest") && (idx < currentAudioIdx)) {
            if (fileMobExists(node)) {
               currentAudioIdx = idx;
            }
         }
      } else {    // If video, get according to the requested quality
         // Video picks skip the existence check. Example under Highest: indices 2, then 5, then 3
         // keep the node at 5; an unknown resolution gives -1 and never beats the default -1.
         int idx = resolutionLookup.indexOf(currentNodeResolution);
         if (this.quality.equals("Highest") && (idx > currentVideoIdx)) {
            this.currentVideoNode = node;
            this.currentVideoIdx = idx;
         } else if (this.quality.equals("Lowest") && (idx < currentVideoIdx)) {
            this.currentVideoNode = node;
            this.currentVideoIdx = idx;
         }
      }
   }

   public void setQuality(String quality) throws CommandFailedException {
      // Highest starts from -99999, so any index, even -1, wins first; Lowest starts at size+1 (11
      // for 10 resolutions), so any index is lower. Other values throw and leave the state
      // unchanged.
      final int invalidResolutionIndex = resolutionLookup.size() + 1;
      if (quality.equals("Highest")) {
         this.quality = quality;
         currentVideoIdx = currentAudioIdx = -99999;
      } else if (quality.equals("Lowest")) {
         this.quality = quality;
         currentVideoIdx = currentAudioIdx = invalidResolutionIndex;
      } else {
         throw new CommandFailedException("Unknown parameter : " + quality);
      }
   }

   @Override
   protected void pushDown(ResponseHandler handler, Node node) {
      currentLevel++;
   }

   @Override
   protected void popUp(ResponseHandler handler, Node node) throws CommandFailedException {
      // When depth returns to zero, the current best video node is appended; the node and the
      // indices are not reset here.
      currentLevel--;

      if (currentLevel == 0 && (currentVideoNode != null)) {
         this.fileMobList.add(currentVideoNode);
      }
   }

   @Override
   public Object clone() {
      // Cloneable is declared, so CloneNotSupportedException is treated as impossible and rethrown
      // as an AssertionError.
      try {
         return super.clone();
      } catch (CloneNotSupportedException ex) {
         throw new AssertionError(ex);
      }
   }

}
