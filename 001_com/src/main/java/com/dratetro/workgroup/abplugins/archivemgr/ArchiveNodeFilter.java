/*
 * Node filter for archiving. The constructor registers the file-mob and rendered-effect MIME types
 * for rejection with the base clip filter, and accept also turns away nodes that AvUtil reports as
 * already archived.
 */
package com.dratetro.workgroup.abplugins.archivemgr;

import com.dratetro.workgroup.abplugins.util.AvClipNodeFilter;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;

/**
 * Excludes file mobs, rendered effects and nodes that are already archived.
 */
public class ArchiveNodeFilter extends AvClipNodeFilter
{
   public ArchiveNodeFilter()
   {
      reject( AvConstants.AB_PROPERTY_MIME_TYPE_FILEMOB );
      reject( AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT );
   }

   @Override
   public boolean accept( Node node ) throws CommandFailedException
   {
      // The base-class test runs first, so the archive-node lookup happens only for nodes the clip
      // filter already accepts.
      if ( !super.accept( node ) ) {
         return false;
      }
      else if ( AvUtil.isArchiveNode( node) ) {
         // node already archived
         return false;
      }
      else {
         return true;
      }
   }
}
