package com.dratetro.workgroup.abplugins.commands;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.hm.AvFolder;
import com.dratetro.workgroup.abplugins.interfaces.AvCheckinFolderCmd;

import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.Log;

/**
 * Implementation of the various callback functions which are needed to
 * implement the process of checking files into a workgroup.
 *
 */

public class ResyncImpl {

    // ======================================================================= Native functions:

    /**
     * Scans workspaces and registers the files it finds.
     * (Implemented in native code.)
     *
     * @param workspaceDirs directory path of the workspaces to be searched for media.
     * @param volumeNames   names of the volumes for which the files will be registered.
     * @param nWorkspaces   no. of volumes (equals no. of workspaces).
     * @return result of operation.
     */
	public native int Register(
        String workspaceDirs,
        String volumeNames,
        int    nWorkspaces);

    /**
     * Implements the registered checkins. (Implemented in native code.)
     * Causes the native code to call CheckIn() for the registered files.
     * @return result of operation.
     */
    public native int Execute();

    // ====================================================================== Instance data:
    private ProjectNode     _projectNode;
    /**
     * Used without a null check by the progress callbacks. A null handler passed to the
     * constructor only logs there and fails later.
     */
    private ResponseHandler _responseHandler;

    private String _strFolderName = "Resync";

    /**
     * Takes constant portions of scanned/registered/checked-in messages ready for dynamic population
     */
	private String _strMsgNoneCheckedIn;
	/**
	 * Set only by ProgressInit with nFiles > 0. Otherwise it stays null and is passed as a null
	 * message argument.
	 */
	private String _strMsgAllRegistered;
	
	/**
	 *  Set when the native code reports that no per-workspace status is available;
	 *  the per-workspace arrays are then no longer handed out.
	 */
    private boolean bNoWSStatus = false;

	private String workspaceName;
    
    /**
     * Keep a count of the no. of registrations that have
     * taken place. Needed to calculate how many checkins still to do.
     */
	private int _nFilesToRegister = 0;
	/**
	 * The _Done counters only ever grow. Once one exceeds its total, later reports for that phase
	 * fire no events.
	 */
	private int _nFilesToRegister_Done = 0;
	private int _nFilesToExecute = 0;
	private int _nFilesToExecute_Done = 0;

	/**
	 * Per-workspace counts, for use in multicam.
	 */
	private int _nWSs = 0;
	/**
	 * Sized to nVolumes. Native callers must pass indexes in [0, nVolumes), or -1 where that is
	 * allowed.
	 */
	private int[] _arFilesToDoByWS = null;
	private int[] _arFilesDoneByWS = null;
  
    // ======================================================================= API used by native code:
    public ResyncImpl(Node node, ResponseHandler responseHandler, int nVolumes, String workspaceName) {
    	// Get containing project:
    	try {
    		// A failure here is only logged. _projectNode stays null and is still used by CheckIn
    		// and by every progress event.
    		_projectNode = JXDKUtilities.getProjectNode(node);
    	} catch (Exception e) {
    		Log.write("Resync: failed to get project node:", Log.ERROR);
    		Log.write(e);
    	}
    	this.workspaceName = workspaceName;
    	
        
    	// Get the handler:
    	_responseHandler = responseHandler;

    	// Keep track of how many workspaces there are:
    	_nWSs = nVolumes;
    	// Only logged. Zero gives empty arrays, while a negative count makes the array allocation
    	// below throw NegativeArraySizeException.
    	if (nVolumes < 1) {
    		Log.write("Resync: ResyncImpl: constructor received invalid no. of workspaces.", Log.ERROR);
    	}

    	// Set up arrays to keep track of files done by workspace:
    	_arFilesToDoByWS = new int[nVolumes];
    	_arFilesDoneByWS = new int[nVolumes];
    	for (int i=0; i<nVolumes; i++) {
    		_arFilesToDoByWS[i] = 0;
    		_arFilesDoneByWS[i] = 0;
    	}

    	// Does the handler exist?:
    	if (responseHandler == null) {
    		Log.write("Resync: ResyncImpl: constructor received null ResponseHandler.", Log.ERROR);
    	}
    } 

    // ====================================================================== Callback functions called by native code and implemented here:

    /**
     * Callback function, called by native code to check in a file.
     * The given file is checked in to the "Resync" folder of the project,
     * which is created first if it doesn't already exist.
     * 
     * @param strMetaPath  path of the file to be checked in.
     */
    public void CheckIn(String strMetaPath) {
        Log.write("Resync: called by native code to check in " + strMetaPath, Log.DEBUG);

    	// Here we want to create a folder node (if it doesn't already exist):
    	try {																					//@ToDo: could be optimized by only doing this once.
       		// Every step that fails logs and returns. The native caller gets no indication, since
       		// CheckIn returns nothing.
       		AvFolder.createFolderNode(_projectNode, _strFolderName, "folder");
       	} catch (Exception e) {
       		Log.write("Resync: failed to create Resync data folder", Log.ERROR);
       		Log.write(e);
    		return;
       	}

        // Create the AvCheckinFolderCmd object and set up the file path:
        AvCheckinFolderCmd checkinCmd = AvCheckinFolderCmd.create();
        Log.write("Resync: folder created.", Log.DEBUG);
        checkinCmd.setBinaryFile(strMetaPath);				// This overwrites AvCheckinFolderCmd's record of the metadata path.

        // Get the node to check in to from the folder-path:
        Node nodeCheckin = null;
    	try {
    		nodeCheckin = AvFolder.getNodeFromPath(_projectNode, _strFolderName);
    	} catch (Exception e) {
    		Log.write("Resync: failed to get node for check-in:", Log.ERROR);
    		Log.write(e);
    		return;
    	}
    	
    	// Execute check in:
    	Log.write("Resync: folder created.", Log.DEBUG);
    	try {
    		// A fresh handler, not _responseHandler, so events from the check-in itself don't
    		// reach the resync's handler.
    		Object n = checkinCmd.execute(new ResponseHandler(), nodeCheckin);
    		if (n==null) {
        		Log.write("AvCheckinFolderCmd.execute() returned null.", Log.ERROR);			// error
        		return;
    		}
    	} catch (Exception e) {
       		Log.write("Resync: failed to check in metadata:", Log.ERROR);
       		Log.write(e);
    		return;
    	}
        Log.write("Resync: " + strMetaPath + " checked in.", Log.DEBUG);
    }
 
    /**
     * Initialize display
     * @param nFiles no. of files to be checked in
     * @return result of operation; true means success.
     */
    public boolean ProgressInit(int nFiles) throws OperationVetoException{
        boolean bRet = true;
        
        _nFilesToRegister= nFiles;
        _nFilesToExecute = nFiles;
        // Each file counts twice, once when registered and once when checked in. For example,
        // nFiles = 5 announces 10 operations.
        _responseHandler.fireOperationEvent(_projectNode, "No. of operations",_nFilesToRegister + _nFilesToExecute);
        if (nFiles > 0) {
            String msg = InterplayLegacyLocalization.getInstance()
                            .formatMessage("com.dratetro.workgroup.actions.ResyncAction.Scanning.Text", 
                                           new Object[]{Integer.toString(nFiles), 
                                                        workspaceName});
			_responseHandler.fireOperationEvent(_projectNode, "", true, msg);
        	
			/*
			 * Take chunks of the two scenarios we will later use for message population:
			 */
			_strMsgNoneCheckedIn = "\n  0 of " + nFiles + " files checked in";
            
			_strMsgAllRegistered = InterplayLegacyLocalization.getInstance()
                           .formatMessage("com.dratetro.workgroup.actions.ResyncAction.Scanning.Text", 
                                          new Object[]{Integer.toString(nFiles), 
                                                       workspaceName});

        }
        return bRet;
    }

    /**
     * Callback function called by the native code to let the wrapper know how many
     * files are to be done in a workspace.
     * @param idxWS  must be a valid index into the array of workspaces (volumes) passed to Register(). 
     * @param nFiles no. of files to be found in that workspace.
     */
    public void SetFilesToDoByWS(int idxWS, int nFiles) {
    	// No bounds check. A bad index throws ArrayIndexOutOfBoundsException back into the native
    	// caller.
    	_arFilesToDoByWS[idxWS] = nFiles;
    	return;
    }
    
    /**
     * Returns the live array, not a copy. It returns null for good once status 2 has been
     * reported.
     */
    public int[] GetFilesToDoByWS() {
    	if (! bNoWSStatus)
    		return _arFilesToDoByWS;
    	else
    		return null;
    }
    
    /**
     * Callback function called by the native code to get the counts of
     * files checked in, by workspace.
     * @return the array of counts of files done by workspace, or null if
     * no per-workspace status is available.
     */
    public int[] GetFilesDoneByWS() {
    	if (! bNoWSStatus)
    		return _arFilesDoneByWS;
    	else
    		return null;
    }
    
    /**
     * Callback function called by the native code to update the GUI to show
     * the user how many files have been appended to the list for checking in.
     * When this is called, the files have been appended but not yet checked in.
     * The messages need to reflect this.
     * 
     * @param nFilesJustDone how many files have just been registered = can
     *                       now be checked in.
     * @param bMoreToDo      indicates whether more files to come during the current Register() call.
     * @return               result of operation; true means success.
     */
    public boolean ProgressReport_Registration(int nFilesJustDone, boolean bMoreToDo) throws OperationVetoException{
        boolean bRet = true;
        // Added before the check. With a total of 10, reports of 6 and then 5 reach 11, so the
        // second report fires nothing.
        _nFilesToRegister_Done += nFilesJustDone;
        if (_nFilesToRegister_Done <= _nFilesToRegister) {
            String strMsg = InterplayLegacyLocalization.getInstance()
                            .formatMessage("com.dratetro.workgroup.actions.ResyncAction.FileScanned.Text", 
                                           new Object[]{workspaceName, 
                                                        Integer.toString(_nFilesToRegister_Done), 
                                                        Integer.toString(_nFilesToRegister)});
 
        	strMsg += "\n";
        	strMsg += _strMsgNoneCheckedIn;
        	// Two events per newly registered file. The last file of the final packet (bMoreToDo
        	// false) gets the checked-in message built from the all-registered text and the total.
        	for (int i=0; i<nFilesJustDone; i++) {
        		_responseHandler.fireOperationEvent(_projectNode, "", false, strMsg);
  	        	// i >= nFilesJustDone - 1 is true only for the last iteration.
  	        	if ( (i >= nFilesJustDone - 1) && (bMoreToDo == false)) {
  	        		// This is the last:
    	            String msg = InterplayLegacyLocalization.getInstance()
    	                            .formatMessage("com.dratetro.workgroup.actions.ResyncAction.CheckedIn.Text", 
    	                                           new Object[]{_strMsgAllRegistered, 
    	                                                        Integer.toString(_nFilesToExecute)});
    	        	_responseHandler.fireOperationEvent(_projectNode, "", true, msg);
        		} else {
        			// Not the last:
        			_responseHandler.fireOperationEvent(_projectNode, "", true, strMsg);
        		}
        	}
        }

    	return bRet;
    }
 
    /**
     * Callback function called by the native code to update the GUI to show
     * the user how many files have been actually checked in.
     * 
     * @param status              1 means per-workspace counts are updated; 2 means no per-workspace status is available.
     * @param idxWS0              index of the first workspace (pass -1 if no files for that workspace in this packet)
     * @param nFilesJustDoneWS0   no. of files that were checked in just now from workspace at index 'idxWS0'
     * @param idxWS1              index of the second workspace (pass -1 if no files for that workspace in this packet)
     * @param nFilesJustDoneWS1   no. of files that were checked in just now from workspace at index 'idxWS1'
     * @param bMoreToDo           indicates whether more files to come.
     * @return result of operation; true means success.
     */
    public boolean ProgressReport_Execution(int status, int idxWS0, int nFilesJustDoneWS0, int idxWS1, int nFilesJustDoneWS1, boolean bMoreToDo) {
        boolean bRet = true;
        
        // Both workspace slots count toward the overall total, whatever their indexes.
        int nFilesJustDone = nFilesJustDoneWS0 + nFilesJustDoneWS1;
        _nFilesToExecute_Done += nFilesJustDone;
        if (_nFilesToExecute_Done <= _nFilesToExecute) {
        	String strMsg = _strMsgAllRegistered;
        	strMsg = InterplayLegacyLocalization.getInstance()
        					.formatMessage("com.dratetro.workgroup.actions.ResyncAction.CheckedIn.Text",
        								   new Object[]{Integer.toString(_nFilesToExecute_Done),
        										        Integer.toString(_nFilesToExecute)});
        	try {
        		for (int i=0; i<nFilesJustDone; i++) {
        			_responseHandler.fireOperationEvent(_projectNode, "", false, strMsg);
        			// The last file of the final packet fires only the first event, so the
        			// previous display stays.
        			if ( (i < nFilesJustDone - 1) || (bMoreToDo == true)) {
        		        /**
        		         * Not the last.
        		         * If it's the last, as far as Java is concerned, we're done so we leave the
        		         * previous event display.
        		         */
        				_responseHandler.fireOperationEvent(_projectNode, "", true, strMsg);
        			}
        		}
        	} catch (Exception e) {
        		// Event failures are caught and reported as false. ProgressReport_Registration
        		// instead lets OperationVetoException propagate.
        		bRet = false;
        		Log.write("Resync: failed to fire operation event to indicate progress of checking in.", Log.ERROR);
        		Log.write(e);
        	}
        }

        /**
         * Update progress for individual workspaces.
         * Note: it is OK to pass in -1.
         */
        if (status == 1) {
        	if (idxWS0 != -1)
        		_arFilesDoneByWS[idxWS0] += nFilesJustDoneWS0;
        	if (idxWS1 != -1)
        		_arFilesDoneByWS[idxWS1] += nFilesJustDoneWS1;
        }
        
        /**
         * Depending on what status was, we now set all subsequent behaviour.
         */
        if (status == 2) {
        	// Never reset, so status 2 turns off the per-workspace getters for the rest of this
        	// instance.
        	bNoWSStatus = true;
        }

    	return bRet;
    }

    /**
     * Errors from the native side are only logged and do not change any state.
     */
    public void ReportError(String strMsg) {
    	Log.write(strMsg, Log.ERROR);
    	return;
    }
}
