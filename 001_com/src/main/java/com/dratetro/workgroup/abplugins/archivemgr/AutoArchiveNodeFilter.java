/*
 * Narrows the archive filter for automatic runs. In addition to the ArchiveNodeFilter checks, it
 * rejects nodes flagged with PREVENTAUTOARCHIVEFORWARD "1", nodes whose name already exists in the
 * project's post-archive folder, and nodes whose recorded failure count has reached the retry
 * limit.
 */
package com.dratetro.workgroup.abplugins.archivemgr;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.FindCommand;
import net.lorrerel.JXDK.search.Conditions;

public class AutoArchiveNodeFilter extends ArchiveNodeFilter
{
   /**
    * Maximum number of failed attempts. With 3, nodes whose counts are 0 to 2 pass and a count of
    * 3 is rejected; with 0, every node that reaches the count check is rejected.
    */
   private int errorRetry = 0;

   public AutoArchiveNodeFilter( int errorRetry )
   {
      super();
      this.errorRetry = errorRetry;
   }


   @Override
   public boolean accept( Node node ) throws CommandFailedException
   {
      if ( !super.accept( node ) ) {
         return false;
      } else if ( "1".equals( node.properties().getString( AvPropertyKeys.PREVENTAUTOARCHIVEFORWARD, "0" ) ) ) {
         return false;
      } else {
         try {
            FolderNode postFolder = AutoArchiveConfiguration.getPostArchiveFolder( JXDKUtilities.getProjectNode(node) );

            // Check if the node has already been archived in this system
            NodeCollection nc = FindCommand.create( Conditions.eq( PropertyKey.NAME_DIRECT,
                                                                                   node.getName() ) )
                                                            .execute( ResponseHandler.NULL_RESPONSE_HANDLER, postFolder );
            // A match on name alone is enough to reject the node, so any clip whose name equals
            // one already in the post-archive folder counts as archived.
            Node nodeInArchive = Algorithms.firstNode( nc );
            if ( nodeInArchive != null ) {
               return false;
            }

            // Check error Count
            int errorCount = node.properties().getInt( AvPropertyKeys.AUTOARCHIVEFAILEDCOUNTFORWARD, 0 );
            if ( errorCount < this.errorRetry ) {
               return true;
            }
            return false;
         }
         catch ( OperationVetoException ve ) { // we should never get this exception
            return false;
         }

      }
   }
}
