/*
 * Drives a native library that inspects a media file and builds a metadata file for it. Callers
 * construct an instance, then call readMediaFile, which fetches an XML description through
 * GetMediaFileInfoEx and extracts the primary mob id, its type, the referenced mob ids and
 * container details with plain string searches. They then call getMetaDataFile, which either
 * writes that XML to the temp directory itself or resolves every referenced mob to a path through
 * the MediaIndexerConnection and has BuildMetaData write an .aaf file. The outcome is recorded in
 * metaDataGenerationError, and isValid gates the whole sequence on the library having loaded and a
 * primary mob id having been found.
 */
package com.dratetro.workgroup.abplugins.metadata;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.util.MediaIndexerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.common.ArrayUtilities;

public class ResyncMedia {
	private static final Logger LOG = Logger.getLogger(ResyncMedia.class.getName());
	/**
	 * Result codes left in metaDataGenerationError: OK also covers the rendered-effect case,
	 * NOTALLFILEFOUND marks the fallback when some referenced mob has no path, and other values
	 * come from BuildMetaData.
	 */
	public static final int OK = 0;
	public static final int NOTALLFILEFOUND = -1;
	public int metaDataGenerationError;
	
	private String masterMobID;
	private boolean renderedEffect;	
	private boolean sprseFileMob;
	private boolean isOMF = false;
	/**
	 * XML returned by GetMediaFileInfoEx in readMediaFile; getMetaDataFile writes it out verbatim
	 * whenever no .aaf is built.
	 */
	private String outXML;
	
	private final MediaIndexerConnection connection;
	
	public String filePath;
	public String fileMobIdforfile;
	
	/**
	 * Mob ids collected from the locators section in document order; they stay index-aligned with
	 * the resolved paths passed to BuildMetaData.
	 */
	public List<String> referenceMobIDs = new ArrayList<String>(); 	
	/**
	 * These four fields are filled by makeLocator only from the locator whose id equals
	 * fileMobIdforfile; otherwise they stay null.
	 */
	public String VCID;
	public String mediaType;
	public String format;
	public String size;

	/**
	 * 0 before the static block runs, 1 once the native library has loaded, -1 if loading failed;
	 * only 1 lets readMediaFile and isValid proceed.
	 */
	private static int dllLoadfFailure = 0; 

	static {
		try {
			// The native methods below depend on this load; a failure is logged, not thrown, so
			// the class itself still loads.
			System.loadLibrary("ResyncImpl");
			dllLoadfFailure = 1;
		} catch (UnsatisfiedLinkError e) {
			dllLoadfFailure = -1;
			LOG.log(Level.SEVERE, e.getMessage(), e);
		} catch (SecurityException e) {
			dllLoadfFailure = -1;
			LOG.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	public ResyncMedia(MediaIndexerConnection connection, String filePath, String fileMobIdforfile) {
		if (connection == null || filePath == null)
		{
			throw new NullPointerException("Input null input");
		}
		this.connection = connection;
		this.filePath = filePath;		
		this.fileMobIdforfile = fileMobIdforfile;
	} 

	public String getMetaDataFile() throws CommandFailedException {
		
		// Requires readMediaFile to have run and found a primary mob id; otherwise a localized
		// InvalidInputParameters failure is thrown.
		if (!isValid()) {
			Object[] objects = {};
			throw CommandFailedException.format(InterplayLegacyLocalization.getInstance(), "com.dratetro.workgroup.abplugins.exception.InvalidInputParameters", objects);
		}
			
		String outputfilePath = null;
		String tmpDir = System.getProperty("java.io.tmpdir");
		// Guarantees a trailing separator so names can be appended directly; e.g. "/tmp" becomes
		// "/tmp/".
		if (!tmpDir.endsWith(File.separator)) {
			tmpDir += File.separator;
		}
		
		try{
		// native rendered effect
		if (renderedEffect) {
			
			// A rendered effect needs no referenced media: the XML description itself becomes the
			// metadata file.
			outputfilePath = writeTo(tmpDir + masterMobID+ ".xml",outXML);
			metaDataGenerationError = OK;
			LOG.log(Level.INFO, "Resync: BuildMetaData generate file :" + outputfilePath);
		} else {
			String[] filemobIDs = referenceMobIDs.toArray(new String[referenceMobIDs.size()]);
			// Null here means at least one referenced mob has no path, which selects the XML
			// fallback below.
			String[] paths = resolveFileLocation(filemobIDs);
			
			if (paths != null) {
				
				// dump IDs and paths
				for (int i =0; i< paths.length; i++) {
					LOG.log(Level.INFO, "Resync:ID=" + filemobIDs[i] + " path=" + paths[i]);
				}		

				// reorder the files so that an OMF file comes first.
				if (isOMF) {
					// Runs before BuildMetaData because it moves an OMF file into the first slot
					// of both arrays together.
					if (reorderMediaFiles(filemobIDs,paths)) {
						for (int i = 0; i < paths.length; i++) {
							LOG.log(Level.INFO,"OMF reorder Resync:ID=" + filemobIDs[i] + " path=" + paths[i]);
						}
					}
				}
	
				outputfilePath = tmpDir + masterMobID + ".aaf";
				metaDataGenerationError = BuildMetaData(filemobIDs, paths,outputfilePath, sprseFileMob);
			
				LOG.log(Level.INFO,"Resync: BuildMetaData code=" + metaDataGenerationError + " sparse="
						+ sprseFileMob + " file :" + outputfilePath);
					
				// A partial .aaf is deleted on any nonzero code, so the caller gets null and has
				// to read metaDataGenerationError for the reason.
				if (metaDataGenerationError != OK) {
					removeMetaDataFile(outputfilePath);
					outputfilePath = null;
				}
			} else {
				
			 // The fallback file name differs from the rendered-effect name for the same mob by
			 // its "OM" prefix.
			 outputfilePath = writeTo(tmpDir + "OM" + masterMobID + ".xml",outXML);
			 
			 LOG.log(Level.INFO,"Resync: BuildMetaData not all found use output="+ outputfilePath);
			 metaDataGenerationError = NOTALLFILEFOUND;
			 LOG.log(Level.INFO, 
				"Resync: BuildMetaData not all " + filemobIDs.length + " required file mobs are found for file :" + filePath );
			} 
			
		}
	    } catch (IOException e) {
	    	LOG.log(Level.INFO,"Resync: BuildMetaData caught an IOException on file :"+ filePath);
	    	// Write failures surface as CommandFailedException, whereas BuildMetaData problems
	    	// come back only as codes.
	    	throw new CommandFailedException(e);
	        }

		return outputfilePath;
	}
	
	// move the last OMF file found (searching from the end) to the first position.
	private boolean reorderMediaFiles(String[] fileMobIDs, String[] filePaths) {
		// Scans from the end down to index 1 and swaps the first OMF path found with index 0,
		// keeping the ids aligned; e.g. [a.mxf, b.omf, c.omf] becomes [c.omf, b.omf, a.mxf]. Index
		// 0 itself is never tested, and only the exact suffixes .omf and .OMF match.
		for(int i = filePaths.length-1; i >  0; i--) {
			if (filePaths[i].endsWith(".omf") || filePaths[i].endsWith(".OMF")) {
				
				// swap path.
				String path = filePaths[0];
				String ID   = fileMobIDs[0];
				
				filePaths[0] = filePaths[i];
				fileMobIDs[0] = fileMobIDs[i];
				
				filePaths[i] = path;
				fileMobIDs[i] = ID; 
				return true;
			}
		}
		return false;
	}
	
	 /*
	  * Delete a metadata file.
	 */
	public static boolean removeMetaDataFile(String file) {
		// Returns false for null input or any error, otherwise the result of File.delete.
		try {
			if (file == null)
				return false;
			
			File f = new File(file);
			return f.delete();
		} catch (Throwable e) {
			return false;
		}
	}

	
	private String[] resolveFileLocation(String[] filemobIDs) throws CommandFailedException {
		// All paths are requested in one call; a result of a different length, or one with any
		// null entry, returns null so the caller falls back instead of building from partial
		// input.
		String[] pathList = ArrayUtilities.createArray(connection.getPathById(Arrays.asList(filemobIDs)), String.class);
		if (pathList == null || pathList.length != filemobIDs.length) {
			return null;
		}
		// check for null value
		for (int i = 0; i < pathList.length; i++) {
			if (pathList[i] == null) {
				return null;
			}
		}
		return pathList;
	}

	public native String GetMediaFileInfo(String filename);
	
	// @return media information as structured xml.
	public native String GetMediaFileInfoEx(String filepath, String fileMobID);
	
	// @return 0 on success.
	public native int BuildMetaData(String[] filename, String[] filePath,
				                    String omxFileName, boolean preproces_not_found_subclips);
	
	private native int GetFileMobBinary(String filename, String fileMobId, String omxFileName);
	
	public boolean isValid() {
		// masterMobID is only set by readMediaFile, so this stays false until that call succeeds.
		return (dllLoadfFailure == 1) && (masterMobID != null);
	}
	
	public boolean readMediaFile() throws CommandFailedException {
		if (dllLoadfFailure != 1)
			throw new CommandFailedException("Object not initializd");

		outXML = GetMediaFileInfoEx(filePath, fileMobIdforfile);
		// Returns false, leaving the other fields untouched, when the native call gives no XML.
		if (outXML == null)
			return false;

		// locate primaryID, REs
		renderedEffect = "renderedEffect".equalsIgnoreCase(findAttr(outXML, "primary_mob", "type"));
		sprseFileMob = false;
		masterMobID = findAttr(outXML, "primary_mob", "id");
		String fmobidList = findTag(outXML, "locators");
		if (fmobidList != null) {
			// Splitting on the locator prefix leaves each id at the start of a piece, ending at
			// the first quote; e.g. <locr id="A" size="9"/><locr id="B"/> gives pieces "", A"
			// size="9"/> and B"/>, so the empty leading piece is skipped and A and B are
			// collected.
			String[] fmobArray = fmobidList.split("<locr id=\"");
			for (int i = 0; i < fmobArray.length; i++) {
				if (fmobArray[i].length() > 0) {
					int endIdx = fmobArray[i].indexOf("\"");
					// A piece that starts with a quote, meaning an empty id, gives endIdx 0 and is
					// skipped.
					if (endIdx > 0) {
						String s = fmobArray[i].substring(0, endIdx);
						referenceMobIDs.add(s);
			
						// bring in attributes associated with current fileMob
						makeLocator(s, fmobArray[i]);
					}
				}
			}
		}

		isOMF = "OMF".equals(findTag(outXML, "containerType"));
		sprseFileMob = "yes".equals(findTag(outXML, "SparseFileMobs"));

		return (masterMobID != null);
	}

	private void makeLocator(String id, String input) {
		// Attributes are read from the text following this id, up to the next locator prefix.
		if (fileMobIdforfile.equals(id)) {
			mediaType = findAttr(input, "mediatype", 0);
			format = findAttr(input, "format", 0);
			VCID = findAttr(input, "resolutionUID", 0);
			size = findAttr(input, "size", 0);
		}
	}

	public boolean isSprseFileMob() {
		return sprseFileMob;
	}
	public boolean isOMF() {
		return isOMF;
	}
	
	public String getMasterMobID() {
		return masterMobID;
	}
	
	public boolean isRenderedEffect() {
		return renderedEffect;
	}

	private String findTag(String input, String tag) {
		// Returns everything between the first opening tag and the last closing tag, or null when
		// either is missing; e.g. for "locators" the start skips 10 characters, the tag length 8
		// plus the two angle brackets.
		String result = null;
		int startIdx = input.indexOf("<" + tag + ">");
		if (startIdx >= 0) {
			startIdx += tag.length()+2;	
			int endIdx = input.lastIndexOf("</" + tag +">");
			if (endIdx > 0) {
				result = input.substring(startIdx, endIdx);
			}
		}
		return result;
	}
	
	private String findAttr(String input, String tag, String attribute) {
		int tagIdx = input.indexOf("<" + tag);
		return tagIdx >= 0 ? findAttr(input, attribute, tagIdx) : null;
	}
	
	private String findAttr(String input, String attribute, int tagIdx) {
		String result = null;
		// The search starts at tagIdx, and a match at index 0 counts as not found; adding length +
		// 2 skips the name, the '=' and the quote, e.g. 4 for id=".
		int startIdx = input.indexOf(attribute+"=\"", tagIdx);
		if (startIdx > 0) {
			startIdx += attribute.length() + 2; // skip attribute \" chars
			int endIdx = input.indexOf("\"",startIdx);
			result = input.substring(startIdx, endIdx);
		}
		return result;
	}
	
	private String writeTo(String filename, String xmlString) throws IOException {
		
		File tempFile= new File(filename);
		FileOutputStream f = null;
		PrintWriter p = null;
	    try {
	            
	            // FileOutputStream replaces any existing file of that name, and closing the
	            // PrintWriter first flushes the text before the stream is closed.
	            f = new FileOutputStream(tempFile);
	            p = new PrintWriter(f);
	            p.write(xmlString);
	        }
	        finally {
	            if (p != null) p.close();
	            if (f != null) f.close();
	        }
		return tempFile.getAbsolutePath();
	}
}
