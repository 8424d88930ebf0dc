/*
 * Reads and writes a project's auto-archive settings, which are stored as properties on the
 * project node, and resolves the folders that archiving uses. Instance methods wrap one
 * ProjectNode, while static variants take the project explicitly so filters and commands can
 * resolve folders without a configuration object. A folder is marked for auto archiving by setting
 * AUTOARCHIVEDIRECT on it and adding its moniker to a "/"-separated list property on the project,
 * which the nested PipeDelimitedString maintains. The incoming, post-archive and failed folders
 * also carry AUTORESULTFOLDERS, which scanAutoArchiveFolders uses to tell them apart from
 * monitored folders.
 */
package com.dratetro.workgroup.abplugins.archivemgr;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.commands.IndexedFindCommand;
import com.dratetro.workgroup.abplugins.hm.AvFolder;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.JXDK.ref.ObjectMoniker;
import net.lorrerel.JXDK.search.Conditions;

public class AutoArchiveConfiguration
{
   /**
    * Project whose properties hold the settings. Every instance getter and setter goes through it,
    * so a null project fails on first use.
    */
   private ProjectNode projectNode = null;

   public AutoArchiveConfiguration(ProjectNode prj)
   {
      projectNode = prj;
   }
   
   public static final String defaultScanInterval = "15";
   public static final int defaultErrorRetry = 3;
   
   
   /**
    * A missing property yields the empty string rather than null; the other string getters below
    * follow the same convention.
    */
   public String getArchiveManagerHostname() throws CommandFailedException
   {
      return projectNode.properties().getString( AvPropertyKeys.ARCHIVEHOSTNAMEDIRECT, "");
   }
   
   public void setArchiveManagerHostname( String hostname ) throws CommandFailedException
   {
      projectNode.properties().set( AvPropertyKeys.ARCHIVEHOSTNAMEDIRECT, hostname);
   }
   
   public void setQuality( String quality ) throws CommandFailedException
   {
      projectNode.properties().set( AvPropertyKeys.AUTOARCHIVEQUALITYDIRECT, quality );
   }

   public String getQuality() throws CommandFailedException
   {
      return projectNode.properties().getString( AvPropertyKeys.AUTOARCHIVEQUALITYDIRECT, "");
   }

   public String getArchiveSerivceHostname() throws CommandFailedException
   {
      return projectNode.properties().getString( AvPropertyKeys.DMSBROKERHOSTDIRECT, "");
   }
   
   public FolderNode getAutoArchiveIncomingFolder() throws CommandFailedException, OperationVetoException
   {
      return getAutoArchiveIncomingFolder(projectNode);
   }
   
   /**
    * Resolves the folder through AvFolder.createFolderNode under the project, with a fixed name
    * and a localized display name. Both marker properties are set again on every call, so
    * scanAutoArchiveFolders always treats this folder as a result folder and never as a monitored
    * one.
    */
   public static FolderNode getAutoArchiveIncomingFolder( ProjectNode projectNode ) throws CommandFailedException, OperationVetoException
   {
      String displayName = InterplayLegacyLocalization.getInstance().getString( "com.dratetro.workgroup.abplugin.archivemgr.autoArchive.inComingFolder" );
      FolderNode f = AvFolder.createFolderNode( projectNode, "Auto Archive", displayName, AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER );
      f.properties().set( AvPropertyKeys.AUTOARCHIVEDIRECT, "archiveimcoming");
      f.properties().set( AvPropertyKeys.AUTORESULTFOLDERS, "archiveimcoming");
      return f;      
   }

   public FolderNode getPostArchiveFolder() throws CommandFailedException, OperationVetoException
   {
      return getPostArchiveFolder( projectNode) ;
   }
   
   public FolderNode getPostFailedArchiveFolder() throws CommandFailedException, OperationVetoException
   {
      return getPostFailedArchiveFolder( projectNode ) ;
   }
   
   /**
    * Two-level layout: a localized root folder under the catalogs node, with the post-archive
    * folder inside it. Both get the "archivedclips" markers, so neither shows up as a monitored
    * folder. AutoArchiveNodeFilter searches this folder by name to detect clips that are already
    * archived.
    */
   public static FolderNode getPostArchiveFolder( ProjectNode projectNode ) throws CommandFailedException, 
                                                                            OperationVetoException
   {
      String rootFolder = InterplayLegacyLocalization.getInstance().getString( "com.dratetro.workgroup.abplugin.archivemgr.auto.rootFolder" );
      FolderNode autoRootFolder = AvFolder.createFolderNode( AvFolder.getCatalogsNode(projectNode),
                                                              rootFolder,                                                             
                                                             AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER );
      autoRootFolder.properties().set( AvPropertyKeys.AUTOARCHIVEDIRECT, "archivedclips");
      autoRootFolder.properties().set( AvPropertyKeys.AUTORESULTFOLDERS, "archivedclips");

      String displayName = InterplayLegacyLocalization.getInstance().getString( "com.dratetro.workgroup.abplugin.archivemgr.autoArchive.postArchiveFolder" );
      FolderNode f = AvFolder.createFolderNode( autoRootFolder, displayName,
                                                AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER );
      f.properties().set( AvPropertyKeys.AUTOARCHIVEDIRECT, "archivedclips");
      f.properties().set( AvPropertyKeys.AUTORESULTFOLDERS, "archivedclips");
      return f;
   }
   
   /**
    * Uses the same root folder and markers as getPostArchiveFolder, but marks the child folder
    * "failedarchive" instead.
    */
   public static FolderNode getPostFailedArchiveFolder( ProjectNode projectNode )
      throws CommandFailedException, OperationVetoException
   {
      String rootFolder = InterplayLegacyLocalization.getInstance().getString( "com.dratetro.workgroup.abplugin.archivemgr.auto.rootFolder" );
      FolderNode autoRootFolder = AvFolder.createFolderNode( AvFolder.getCatalogsNode(projectNode),
                                                              rootFolder,
                                                              AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER );
      autoRootFolder.properties().set( AvPropertyKeys.AUTOARCHIVEDIRECT, "archivedclips");
      autoRootFolder.properties().set( AvPropertyKeys.AUTORESULTFOLDERS, "archivedclips");


      String displayName = InterplayLegacyLocalization.getInstance().getString( "com.dratetro.workgroup.abplugin.archivemgr.autoArchive.failedArchiveFolder" );
      FolderNode f = AvFolder.createFolderNode( autoRootFolder, displayName, AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER );

      f.properties().set( AvPropertyKeys.AUTOARCHIVEDIRECT, "failedarchive");
      f.properties().set( AvPropertyKeys.AUTORESULTFOLDERS, "failedarchive");
      return f;

   }
   
   /**
    * The project whose list is updated is taken from the first node, so every node passed here
    * must belong to that project and be a DbNode.
    */
   public static void setAutoArchiveFolder( List nodes ) throws CommandFailedException 
   {
      modifyAutoArchiveList( nodes, true );
   }

   public static void unsetAutoArchiveFolder( List nodes ) throws CommandFailedException 
   {
      modifyAutoArchiveList( nodes, false );
   }
   
   /**
    * Rebuilds the folder list from the monikers stored on the project, in stored order. Monikers
    * that resolve to no node, or that throw IllegalArgumentException, are skipped, and the project
    * property is not rewritten here. A missing property gives an empty list, because the empty
    * buffer produces no monikers.
    */
   public List getAutoArchiveFolders() throws CommandFailedException
   {
      String autoArchiveList = projectNode.properties().getString( AvPropertyKeys.AUTOARCHIVELISTDIRECT, null );
      PipeDelimitedString ps = new PipeDelimitedString( autoArchiveList );
      String[] monikers = ps.toArray();
      ArrayList alist = new ArrayList();
      for ( int i = 0; i < monikers.length; i++ ) {
         try {
            Node node = AvUtil.getNodeFromMoniker( projectNode, monikers[i] );
            
            if ( node == null ) {
               ps.remove( monikers[i] );               
            } else {
               alist.add(node);
            }
         } catch (IllegalArgumentException e) {
            monikers[i] = "";
            ps.remove( monikers[i]  );
         }
      }

      return alist;
   }
   
   /**
    * Returns the auto archive monitored folders of the project.
    *
    * @return a List of nodes that are auto archive folders.
    * @throws CommandFailedException if the search or reading the node properties fails.
    */
   public List<Node> scanAutoArchiveFolders() throws CommandFailedException {
      try {
         // Uses the index to find every node in the project with AUTOARCHIVEDIRECT set. The loop
         // below then keeps only nodes without AUTORESULTFOLDERS, which excludes the incoming,
         // post-archive and failed folders that carry both markers.
         IndexedFindCommand findCommand = IndexedFindCommand.create( Conditions.isSet(AvPropertyKeys.AUTOARCHIVEDIRECT) );
         final NodeCollection nc = findCommand.execute( ResponseHandler.NULL_RESPONSE_HANDLER, projectNode );
         List<Node> alist = Algorithms.toCollection( nc, new ArrayList<Node>() );

         ArrayList<Node> result = new ArrayList<Node>( alist.size() );
         for (Node element : alist) {

            String resultFolder = element.properties().getString( AvPropertyKeys.AUTORESULTFOLDERS, null );
            if ( resultFolder == null ) { // Assuming that if there is AUTORESULTFOLDERS property is an archive folder
               // If property is not set it is an autoarchive monitored folder
               result.add( element );
            }
         }
         return result;
      } catch (OperationVetoException e) {
         // should not happen because if the find fails an exception is thrown
         // and then this exception is never happen
         throw new AssertionError(e);  
      }
   }
   
   public NodeGenerator getClipsByFolder(FolderNode folder, NodeFilter filter ) 
   {
      return folder.children().select(filter);       
   }

   /**
    * Reads the project list once, updates each node's marker and the list, fires one update event
    * per node, and then writes the list back with a single set call. An empty input returns before
    * the project lookup, because that lookup needs a first element.
    */
   private static void modifyAutoArchiveList( List nodes, boolean add) throws CommandFailedException 
   {
      if (nodes.isEmpty()) { return;} //nothing to modify
      
      ProjectNode project = JXDKUtilities.getProjectNode((Node)nodes.get(0));
      String autoArchiveList = project.properties().getString( AvPropertyKeys.AUTOARCHIVELISTDIRECT, null );
      PipeDelimitedString ps = new PipeDelimitedString( autoArchiveList );         

      for (Iterator i = nodes.iterator(); i.hasNext();) {
         DbNode node = (DbNode)i.next();
         
         String moniker = new ObjectMoniker( node ).toString();
         if ( add ) {
            // Adding sets the marker value "autoarchive", whereas removing deletes the marker
            // property entirely.
            node.properties().set( AvPropertyKeys.AUTOARCHIVEDIRECT, "autoarchive" );
            ps.add( moniker );
         } else {
            node.properties().remove( AvPropertyKeys.AUTOARCHIVEDIRECT );
            ps.remove( moniker );
         }
         NodeEventModel.getInstance().fireNodeUpdatedEvent( node, 3 );
      }
      // The list is written back even when nothing changed, because isChanged is not consulted.
      project.properties().set( AvPropertyKeys.AUTOARCHIVELISTDIRECT, ps.toString() );      
   }
   
   /**
    * Keeps a list of tokens in one StringBuffer, with each token followed by "/". For example,
    * adding "a" and then "b" gives "a/b/".
    */
   static class PipeDelimitedString
   {
      private StringBuffer source; 
      /**
       * Set to true by add or remove only when the buffer actually changes, and never reset
       * afterwards.
       */
      public boolean isChanged = false;
      /**
       * This constructor leaves source null, so set must be called before add, remove, toArray or
       * toString, or those calls throw NullPointerException.
       */
      PipeDelimitedString(){}
      
      PipeDelimitedString( String s ) 
      {
         set ( s );
      }
      
      public void set( String s ) 
      {
         source = s==null? new StringBuffer() : new StringBuffer( s );
      }
      
      /**
       * Appends s and "/" unless s+"/" already occurs in the buffer. For example, "a/b/" plus "b"
       * stays "a/b/", and "a/b/" plus "c" becomes "a/b/c/".
       */
      public void add( String s ) 
      {
         if (source.indexOf( s + "/" ) == -1) {
            source.append( s ).append("/");    
            isChanged = true;
         }
      }
      
      /**
       * Deletes the first occurrence of s together with the one character after it, which is its
       * "/" separator. Removing "b" from "a/c/b/"? No: removing "b" from "a/b/c/" finds index 2,
       * deletes characters 2 to 3, and leaves "a/c/".
       */
      public void remove( String s ) 
      {         
         int idx = source.indexOf( s );            
         if (idx >= 0) {
            source.delete( idx, idx + s.length() +1 );
            isChanged = true;
         }         
      }
      
      public String[] toArray() 
      {
         // String.split drops trailing empty tokens, so "a/b/" gives two elements. The
         // empty-buffer case is handled separately because splitting "" would return one empty
         // token.
         return source.length() ==0? new String[0] : source.toString().split("/");
      }
      
      @Override
      public String toString()
      {
         return source.toString();
      }
   }
}
