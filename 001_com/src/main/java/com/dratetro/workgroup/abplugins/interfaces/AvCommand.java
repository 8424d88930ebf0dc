package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.hm.AvFolder;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.common.StreamUtilities;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

/**
 * Base for commands that act as their own parameter objects. It holds the project node set by
 * setProjectNode and static property and stream helpers.
 */
public abstract class AvCommand<T> implements Command<T>, Param {
	
    private static final Logger LOG = Logger.getLogger(AvCommand.class.getName());

	private ProjectNode projectNode = null;

	
	@Override
	public Object clone(){
		// Shallow copy: subclass fields and the projectNode reference are shared.
		// CloneNotSupportedException becomes an AssertionError, so callers handle no checked
		// exception.
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);// should never happen for an object that claims to implement Cloneable
		}
	}

	/**
	 * Execute a command on a folder node.
	 *
	 * @param handler
	 *            the response handler to use
	 * @param node
	 *            the folder on which to execute the command.
	 * @return has to be the generic T
	 * @throws CommandFailedException
	 *             if anything else goes wrong
	 * @throws OperationVetoException
	 *             if the plug-in server has vetoed the operation.
	 */
    public abstract T  execute(ResponseHandler handler, Node node)
        throws CommandFailedException,  OperationVetoException;

 
	/**
	 * @param op
	 *            label of the timed operation
	 * @param time
	 *            lapsed time in msec
	 */
	
	protected static void logTiming(String op, long time) {
		// The guard keeps the message string from being built when FINE is off.
		if (LOG.isLoggable(Level.FINE)) {
			LOG.log(Level.FINE, op + "    " + time + " msec");
		}
	}

	/**
	 * The method set the 'AAFBINARY_FORWARD_TO_TARGET' property of the MobNode to the binary data represented by the passed File.
	 * The binary data is compressed as a ZIP LOCAL FILE.
	 *
	 * @param dbNode
	 * @param file
	 * @throws CommandFailedException
	 */
	public static void setAAFBinary(DbNode dbNode, File file) throws CommandFailedException {
		// This overload always compresses as a single ZIP entry.
		setCompressedBinary(dbNode, file, AvPropertyKeys.AAFBINARY_FORWARD_TO_TARGET, ZipOutputStream.class.getName());
	}

	/**
	 * The method set the 'AAFBINARY_FORWARD_TO_TARGET' property of the MobNode to the binary data represented by the passed File.
	 * If the compressionClass argument is null or zero-length string, compression is off.
	 * If the compressionClass argument is java.util.zip.ZipOutputStream, the binary data is compressed as a ZIP LOCAL FILE.
	 *
	 * @param dbNode
	 * @param file
	 * @param compressionClass
	 * @throws CommandFailedException
	 */
	protected static void setAAFBinary(DbNode dbNode, File file, String compressionClass) throws CommandFailedException{
		setCompressedBinary(dbNode, file, AvPropertyKeys.AAFBINARY_FORWARD_TO_TARGET, compressionClass);
	}
	
    /**
     * Null dbNode or file throws NullPointerException, whereas setStreamedProperty returns
     * silently. Compression: null or empty means a raw copy; ZipOutputStream's class name gives
     * one ZIP entry; anything else throws CommandFailedException after both streams are opened;
     * the finally block closes them.
     */
    protected static void setCompressedBinary(DbNode dbNode, File file, PropertyKey key, String compressionClass) throws CommandFailedException{
        /* The file is streamed into the property rather than held in memory:
         *
         *   1. Open an OutputStream to the property using "properties().getOutputStream(key)"
         *   2. If using compression: wrap it in a ZipOutputStream.
         *   3. Open a FileInputStream to read the file.
         *
         *   a. if compression is off, just call: StreamUtilities.transfer(inputStream,outputStream);
         *   b. if using compression:
         *
         *       ZIPoutputStreamObject.putNextEntry(new ZipEntry(Mob Name))
         *       StreamUtilities.transfer(inputStream,ZIPoutputStreamObject)
         *       ZIPoutputStreamObject.closeEntry();
         *
         *   4. Close all streams.
         */
        if (dbNode != null && file != null){
 
                
                FileInputStream fileStream = null;
                OutputStream ostream = null;
                OutputStream compressedOstream = null;
                ZipOutputStream zipOstream = null;

                try {
                    LOG.log(Level.FINE, "setCompressedBinary(" + dbNode + ", " + file.getAbsolutePath() + "," + key.getPropertyName() + "," + compressionClass + ")" );
                    // The file is opened before the property stream, so a missing file fails
                    // before any property output is requested.
                    fileStream = new FileInputStream(file);
                    ostream =  dbNode.properties().getOutputStream(key);                
                    if (compressionClass == null || compressionClass.length()==0) {
                        StreamUtilities.transfer(fileStream, ostream);
                    } else {
                        // Only compression as ZIP "LOCAL file" data is supported.
                        if (compressionClass.equals(ZipOutputStream.class.getName())) {
                            zipOstream = new ZipOutputStream(ostream);
                            compressedOstream = zipOstream;
                            // The entry is named after the node. getCompressedBinary reads the
                            // first entry without checking its name.
                            zipOstream.putNextEntry(new ZipEntry(dbNode.getName()));
                            StreamUtilities.transfer(fileStream, zipOstream);
                            // Closing the ZipOutputStream in finally writes the archive's central
                            // directory and also closes ostream, so it runs before ostream is
                            // closed directly.
                            zipOstream.closeEntry();
                        } else {
                            String errorStr = InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.exception.NotSupportedCompressionMethod");
                            throw new CommandFailedException(errorStr);
                        }
                    }
                } catch (FileNotFoundException e) {
                    throw new CommandFailedException(e);
                } catch (IllegalArgumentException e) {
                    // Wrapped like the I/O errors, so callers only see CommandFailedException.
                    throw new CommandFailedException(e);
                } catch (IOException e) {
                    throw new CommandFailedException(e);
                } finally {
                    // close all opened streams
                    try {
                        // A close failure means the property holds no complete value, so it fails
                        // the command.
                        if (fileStream != null)
                            fileStream.close();
                        if (compressedOstream != null)
                            compressedOstream.close();
                        if (zipOstream != null)
                            zipOstream.close();                        
                        if (ostream != null)
                            ostream.close();
                    } catch (IOException e) {
                        throw new CommandFailedException(e);
                    }
                }
          
        }     
        else
        {
            throw new NullPointerException();
        }
            
    }

    
    /**
	 * Streams the file into the given property of the node. Does nothing if any argument is null.
	 * @param dbNode
	 * @param file
	 * @param key
	 * @throws CommandFailedException
	 */
	protected static void setStreamedProperty(DbNode dbNode, File file, PropertyKey key) throws CommandFailedException {
		FileInputStream fileStream = null;
		OutputStream ostream = null;
		try {
			// The null check sits inside try; on an early return the finally block finds nothing
			// to close.
			if (dbNode == null || file == null || key==null) return;
			LOG.log(Level.FINE, "setStreamedProperty(" + file.getAbsolutePath() + "," + key.getPropertyName() + ")");			
			fileStream = new FileInputStream(file);
			ostream = dbNode.properties().getOutputStream(key);
			StreamUtilities.transfer(fileStream, ostream);
		}catch (FileNotFoundException e) {
			throw new CommandFailedException(e);
		} catch (IllegalArgumentException e) {
			throw new CommandFailedException(e);
		} catch (IOException e) {
			throw new CommandFailedException(e);
		} finally {
			try {
				if (fileStream != null)
					fileStream.close();
				if (ostream != null)
					ostream.close();				
			} catch (IOException e) {
				throw new CommandFailedException(e);
			}
		}		
	}	
	
	/**
	 * The system property "AAFBinary_Decompression_Class" picks decompression and ZIP is the
	 * default when it is unset. Any other stored value causes a raw copy.
	 */
	public static void getAAFBinary(DbNode assetNode, File file) throws CommandFailedException {		
		// The decompression class is taken from a system property of the node, defaulting to ZIP.
		String decompressionClass = AvCommand.getSystemProperty(assetNode, "AAFBinary_Decompression_Class");
		// getSystemProperty dereferences assetNode, so a null node throws here even though
		// getCompressedBinary would ignore it.
		if (decompressionClass == null)
			decompressionClass = ZipInputStream.class.getName();

		getAAFBinary(assetNode, file, decompressionClass);
	}

	
	public static void getHeadframe(DbNode assetNode, File headframeFile) throws CommandFailedException {	
		// Headframes are always stored and read without compression.
		getStreamedProperty(assetNode, headframeFile, AvPropertyKeys.HEADFRAME_FORWARD_TO_TARGET);
	}

	

	/**
	 * The method get the AvPropertyKeys.AAFBINARY_FORWARD_TO_TARGET property based on the passed value.
	 * If the compressionClass argument is java.util.zip.ZipInputStream, the binary data is decompressed as a ZIP LOCAL FILE,
	 * otherwise decompression is off.
	 * @param assetNode
	 * @param file
	 * @param compressionClass
	 * @throws CommandFailedException
	 */
	public static void getAAFBinary(DbNode assetNode, File file, String compressionClass) throws CommandFailedException {
		getCompressedBinary(assetNode, file, AvPropertyKeys.AAFBINARY_FORWARD_TO_TARGET, compressionClass);
	}

	/**
	 * The method get specific property based on the passed value.
	 * If the compressionClass argument is java.util.zip.ZipInputStream, the binary data is decompressed as a ZIP LOCAL FILE,
	 * otherwise decompression is off. Does nothing if dbNode or file is null.
	 * @param dbNode
	 * @param file
	 * @param key
	 * @param compressionClass
	 * @throws CommandFailedException
	 */
	public static void getCompressedBinary(DbNode dbNode, File file, PropertyKey key, String compressionClass) throws CommandFailedException {
		// A null node or file is a no-op and no output file is created. key is not checked.
		if(dbNode == null || file == null) return;
		
		LOG.log(Level.FINE, "getAAFBinary(" + dbNode + ", " + file.getAbsolutePath() + "," + compressionClass + ")" );
		try {
			// The output file is created or truncated before the property is read, so a failing
			// read can leave it empty or partial.
			FileOutputStream ostream = new FileOutputStream(file);
			try {

				// Requires an exact class-name match; null or any other value copies the property
				// raw.
				if (ZipInputStream.class.getName().equals(compressionClass)) {
					ZipInputStream ziStream = new ZipInputStream(dbNode.properties().getInputStream(key));
					try {
						// Skip to the first "local file" entry; its name is not checked.
						ziStream.getNextEntry();
						StreamUtilities.transfer(ziStream, ostream);
					} finally {
						// Nested finally blocks close the input before the output file, and each
						// close runs even when the transfer throws.
						ziStream.close();
					}
				} else {
					InputStream istream = dbNode.properties().getInputStream(key);
					try {
						StreamUtilities.transfer(istream, ostream);
					} finally {
						istream.close();
					}
				}
			} finally {
				ostream.close();
			}
		} catch (IOException e) {
			throw new CommandFailedException(e);
		}
	}

	/**
	 * The method get specific property based on the passed value.
	 * @param dbNode
	 * @param file
	 * @param key
	 * @throws CommandFailedException
	 */
	private static void getStreamedProperty(DbNode dbNode, File file, PropertyKey key) throws CommandFailedException {
		// As in setStreamedProperty, close failures are rethrown as CommandFailedException,
		// replacing any exception from the transfer.
		InputStream istream = null;
		FileOutputStream ostream = null;

		if (dbNode == null || file == null || key==null ) {
			return;
		}
		
		LOG.log(Level.FINE, "getStreamedProperty(" + dbNode + ", " + file.getAbsolutePath() + "," + key.getPropertyName() + ")" );
		try {
			// The property stream is opened before the file, so a failing read does not create or
			// truncate the file.
			istream = dbNode.properties().getInputStream(key);
			ostream = new FileOutputStream(file);		
			StreamUtilities.transfer(istream, ostream);
		
		} catch (IOException e) {
			throw new CommandFailedException(e);
		} finally {
			try {
				if (istream != null)
					istream.close(); 
				if (ostream != null) {
					ostream.close();
				}
			} catch (IOException e) {
				throw new CommandFailedException(e);
			}
		}
	}

	/**
	 * Delete the file identified by <code>filename</code>. If <code>filename</code> is null,
	 * do nothing. I/O errors are logged, not thrown.
	 *
	 * @param filename
	 *            the name of the file to be deleted
	 */
	public static void deleteFileIgnoreException(String filename) {

		// A null name or a file that does not exist is not an error.
		if (filename == null) {
			return;
		}

		try {
			LOG.log(Level.FINE, "Deleting File: " + filename);
			PlatformFile file = PlatformManager.fileFromLocalPath(filename);
			if (file.exists()) {
				file.deleteFile();
			}
		} catch (IOException e) {
			LOG.log(Level.WARNING, "Failed to delete File: " + filename, e);
		}
	}

	/**
	 * Collects the value as an always-override system property into the given property map.
	 */
	public static void collectAlwaysOverrideProperty(PropertyMap pList, String name, Object value) throws CommandFailedException {
		// All three are required, and a missing one is reported as CommandFailedException rather
		// than NullPointerException.
		if (pList == null || name == null || value == null) {
			throw new CommandFailedException("parameter incorrect");
		}

		// convert name to system property form
		// com.dratetro.workgroup.Property.System.[name]
		String systemPropertyName = "com.dratetro.workgroup.Property.System." + name;

		LOG.log(Level.FINE, "Collecting System Property(" + systemPropertyName + ", " + value + ")");

		// This only adds to the map; nothing is written to a node here. The key uses the same
		// prefix and second argument as the other system-property helpers in this class.
		pList.put(PropertyKey.get(systemPropertyName, 16), value);

	}

	/**
	 * Set something as a user property.
	 */
	public static void setUserProperty(DbNode dbNode, String name, Object value) throws CommandFailedException {
		// A null name or value throws NullPointerException. Unlike collectAlwaysOverrideProperty,
		// this writes straight to the node, and a null dbNode throws.
		if (name == null) {
			throw new NullPointerException("name");
		}

		if (value == null) {
			throw new NullPointerException("value");
		}

		// convert name to Userproperty form
		// com.dratetro.workgroup.Property.User.name
		String userPropertyName = "com.dratetro.workgroup.Property.User." + name;

		LOG.log(Level.FINE, "Setting User Property(" + userPropertyName + ", " + value + ")");

		dbNode.properties().set(PropertyKey.get(userPropertyName, 16), value);

	}


	/**
	 * Clears the given system property from the database node.
	 */
	public static void clearSystemProperty(DbNode dbNode, String name) throws CommandFailedException {

	    if (name == null) {
            throw new NullPointerException("name");
        }
		PropertyKey key = PropertyKey.get("com.dratetro.workgroup.Property.System." + name, 16);
		dbNode.properties().remove(key);
	}

	/**
	 * Clears the given user property from the database node.
	 */
	public static void clearUserProperty(DbNode dbNode, String name) throws CommandFailedException {
        if (name == null) {
            throw new NullPointerException("name");
        }
		PropertyKey key = PropertyKey.get("com.dratetro.workgroup.Property.User." + name, 16);
		dbNode.properties().remove(key);
	}


	/**
	 * Returns the given system property of the node, or null if it is not set.
	 */
	public static String getSystemProperty(DbNode dbNode, String name) throws CommandFailedException {
		if (name == null)
			throw new NullPointerException("name");

		// convert name to system property form
		// com.dratetro.workgroup.Property.System.[name]
		String systemPropertyName = "com.dratetro.workgroup.Property.System." + name;

		// Returns null instead of throwing when the property is unset.
		return dbNode.properties().getString(PropertyKey.get(systemPropertyName, 16),null);
	}


	/**
	 * Returns the Hashtable of all properties that matches the given regular expression
	 * for the given node.
	 * @param dbNode
	 * @param regExp
	 * 		The regular expression for which properties have to be retrieved.
	 * @return the matching property names mapped to their string values
	 * @throws CommandFailedException
	 */
	public static Hashtable getPropertiesByRegExp(DbNode dbNode, String regExp) throws CommandFailedException {

		// Only custom properties are scanned. String.matches needs the whole name to match, so
		// "avid" does not match "com.dratetro.x", but ".*avid.*" does. Keys with no string value are
		// skipped and logged at FINE.
		Hashtable result = new Hashtable();

		PropertyMap allProperties =  dbNode.properties().getAllCustom();
        for ( PropertyKey key :allProperties.keySet() ) {
		    String name = key.getPropertyName();
		    if (name != null && name.matches(regExp)) {
				try {
				    String value = allProperties.getString(key);
					result.put(name,value);
				}catch(PropertyNotSetException e){
					LOG.log(Level.FINE, "Attribute " + name +  " Not Found");
				}
			}
		}
		return result;
	}	

    /**
     * A string of entries, each followed by a delimiter ("|" by default).
     */
    public static class PipeDelimitedString {
        /**
         * Public and mutable. Changing it does not rewrite delimiters already in the buffer.
         */
        public String DELIMITER = "|";
        public boolean isChanged;
        private StringBuffer source;
        /**
         * A trailing delimiter is kept by default; setTail(false) strips one in toString.
         */
        private boolean tailDelimter = true;

        public PipeDelimitedString() {
            source = new StringBuffer();
        }

        /**
         * Field initializers run first, so set() sees the default "|".
         */
        public PipeDelimitedString(String s) {
            set(s);
        }

        public void setTail(boolean flag)
        {
            tailDelimter = flag;
        }

        public void setDelimiter(String delimiter) {
            DELIMITER = delimiter;
        }

        public void set(String s) {
            if(s != null)
            {
                // Normalizes to a trailing delimiter: "a|b" becomes "a|b|"; "" and null both give
                // an empty buffer.
                if(s.length() > 0)
                    if(!s.endsWith(DELIMITER))
                        s = s + DELIMITER;
            }
            source = s != null ? new StringBuffer(s) : new StringBuffer();
        }

        public void add(String s) {
            // Skips s when it is already a whole entry. isChanged is set only on append and never
            // reset in this class.
            if ((DELIMITER + source).indexOf(DELIMITER + s + DELIMITER) == -1) {
                source.append(s).append(DELIMITER);
                isChanged = true;
            }
        }

        @Override
        public String toString() {
            // With the tail off, exactly one trailing delimiter is dropped: "a|b|" becomes "a|b".
            if(tailDelimter || source.length() == 0)
            {
                return source.toString();
            }
            else
            {
                String s;
                return ((s = source.toString()).endsWith(DELIMITER) ? s.substring(0, s.length()-1) : s);
            }
        }

    }

    protected void setProjectNode(Node node) throws CommandFailedException {
        // On failure projectNode keeps its previous value. A null node and a non-project node give
        // different localized messages.
        if (node != null && (node instanceof ProjectNode)) {
            projectNode = (ProjectNode) node;
        } else {
            final String errorStr;
            if (node == null) {
                errorStr = InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
            } else {
                errorStr = InterplayLegacyLocalization.getInstance().formatMessage("com.dratetro.workgroup.abplugins.exception.NotAProjectNode", new Object[] {node.getClass().getName()});
            }
            throw new CommandFailedException(errorStr);
        }
    }

    public ProjectNode getProjectNode() {
        return projectNode;
    }
    
    /* This method creates a folder hierarchy, "Week/Day", in the PlayBack Devices folder
     * and returns the Node for Day.
     */
    protected static FolderNode createSentToPlaybackFolder( ProjectNode projectNode ) throws CommandFailedException, OperationVetoException {
      
        String weekNum, dayName;
        // create    Day SubFolder under "Week#" folder
        Date d = new Date();
        // "w" is week of year and "EEEE" the full day name, both from the default locale, calendar
        // and time zone, so folder names vary with the JVM setup, e.g. "Week49" and "Monday".
        SimpleDateFormat weekNumFormat = new SimpleDateFormat("w");
        SimpleDateFormat dayNameFormat = new SimpleDateFormat("EEEE");
        weekNum = "Week" + weekNumFormat.format(d);   // example:Week49
        dayName = dayNameFormat.format(d);         // example:Monday
        LOG.log(Level.FINE, "weekNum/dayNum=" + weekNum + "/" + dayName);
        
        // create the "Week#" and "Day" folders under the PlayBack Devices folder
        FolderNode weekNumFolder = AvFolder.createFolderNode(AvFolder.getPlayBackDevicesNode(projectNode), weekNum, AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER);
        // The day folder is created under the week folder, so the week folder must be created
        // first.
        FolderNode dayFolder = AvFolder.createFolderNode(weekNumFolder, dayName, AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER);
        return dayFolder;
    }
    

}
