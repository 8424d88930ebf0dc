package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.commands.AddReferencedMobsCommand;
import com.dratetro.workgroup.abplugins.commands.AnonymousPropertyKey;
import com.dratetro.workgroup.abplugins.commands.AnonymousPropertyList;
import com.dratetro.workgroup.abplugins.commands.FileMobInfo;
import com.dratetro.workgroup.abplugins.commands.FileMobInfoBulkResultGet;
import com.dratetro.workgroup.abplugins.commands.FileMobInfoBulkResultSet;
import com.dratetro.workgroup.abplugins.commands.FileMobInfoSet;
import com.dratetro.workgroup.abplugins.commands.GetFileMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.commands.GetMasterMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.commands.GetUserPropertiesCommand;
import com.dratetro.workgroup.abplugins.commands.MasterMobInfoBulkResultGet;
import com.dratetro.workgroup.abplugins.commands.MasterMobInfoBulkResultSet;
import com.dratetro.workgroup.abplugins.commands.MasterMobInfoGet;
import com.dratetro.workgroup.abplugins.commands.MasterMobInfoSet;
import com.dratetro.workgroup.abplugins.commands.SetFileMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.commands.SetMasterMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.metadata.FrameLocator;
import com.dratetro.workgroup.abplugins.metadata.MetaDataExtractor;
import com.dratetro.workgroup.abplugins.metadata.SSServerCheckInterface;
import com.dratetro.workgroup.abplugins.metadata.XMLMobParsingHelper;
import com.dratetro.workgroup.abplugins.metadata.locator;
import com.dratetro.workgroup.abplugins.metadata.mob;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvSystemProperty;
import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.abplugins.util.Decoder;
import com.dratetro.workgroup.abplugins.util.FrameLocatorMatcher;
import com.dratetro.workgroup.abplugins.util.MediaStatusUtil;
import com.dratetro.workgroup.abplugins.util.Resolution;
import com.dratetro.workgroup.abplugins.util.Resolutions;
import com.dratetro.workgroup.abplugins.util.RestrictionMatcher;
import com.dratetro.workgroup.abplugins.util.WorkspaceNodeAttribute;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CheckInCommand;
import net.lorrerel.JXDK.commands.CheckOutCommand;
import net.lorrerel.JXDK.commands.CreateVersionPolicy;
import net.lorrerel.JXDK.commands.UndoCheckOutCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Instant;
import net.lorrerel.common.StreamUtilities;

import org.jetbrains.annotations.NonNls;

/**
 * Base class for the checkin/update command. {@linkplain #getBinaryFile()} holds the input data to be checked in.
 * <pre>
 * The checkin command:
 * Reads the AAF XML binary file.
 * Retrieves and sets the master mob metadata.
 * Retrieves and sets the file mobs.
 * Creates a new sequence version if the flag is set.
 * Adds referenced mobs.
 * </pre>
 * Subclasses may override the protected callbacks such as
 * {@link #createSystemProperties(mob, boolean, PropertyMap, PropertyMap)},
 * {@link #createUserProperties(mob, boolean, PropertyMap, PropertyMap)},
 * {@link #createFileMobProperties(locator, PropertyMap)},
 * {@link #createFileMobStatus(locator, PropertyMap, PropertyMap)},
 * {@link #calculateMetadataUpdateAllowed(PropertyMap, mob)},
 * {@link #handleFrameLocator(mob, MasterMobInfoBulkResultGet.MasterMobInfoResultGet, MasterMobInfoSet)} and
 * {@link #handleReturnValues(java.util.ArrayList, java.util.Map)}.
 *
 * @see com.dratetro.workgroup.abplugins.interfaces.AvCommand
 */
public abstract class AvCheckinCmd extends AvCommand implements SSServerCheckInterface
{
    private static final Logger LOG = Logger.getLogger(AvCheckinCmd.class.getName());
    /**
     * Folder that receives the mobs; executeCheckIn sets it before importBinaryFile runs, and the
     * gets and sets for the parsed mobs themselves are addressed to it.
     */
    private FolderNode containerNode;
    /**
     * Path of the input file; it is parsed by parseXML and is also the source that cloneMobs
     * copies mob binaries out of.
     */
    private String binaryFile;
    /**
     * Optional headframe image path; setHeadframe writes it only when it is non-null, and execute
     * copies it when CopySourceFiles is on.
     */
    private String headframeFile;
    @NonNls
    private String createSequenceVersion = "T";
    @NonNls
    private String overrideUserProp = "T";
    @NonNls
    private String sequenceLock = "F";
    /**
     * These three flags start false, and execute sets each to true when its configuration value
     * equals "T" ignoring case. Nothing in this class sets them back to false, so a true value
     * persists for later runs on the same instance.
     */
    private boolean keepTempFiles;
    private boolean keepSourceFiles;
    private boolean copySourceFiles;
    /**
     * Optional replacement decoder; parseXML hands it to the XML parsing helper only when it is
     * non-null.
     */
    private Decoder decoder;
    /**
     * Absolute parent directory of binaryFile, derived in setBinaryFile; retrieveAndSetMobBinaries
     * reads cloned binaries from here under their node names.
     */
    private String outputDir;
    /**
     * Shared by the XML parser, which parseXML gives it to, and by retrieveAndSetMobBinaries,
     * which clones mobs out of binaryFile through it while holding MetaDataExtractor.LOCK.
     */
    private MetaDataExtractor mappedFile = new MetaDataExtractor();
    /**
     * Paths of files cloned during the run. execute clears it at the start and, unless
     * keepTempFiles is set, deletes every path in it from its finally block, so cleanup also
     * happens after a failure.
     */
    private List<String> temporaryFiles = new ArrayList<String>();
    /**
     * Sequence node checked out by CreateVersionIfNeeded that must be checked in at the end of the
     * import; it holds one node, so a later sequence replaces an earlier one. It is reset at the
     * start of each import, cleared after the check-in, and read by the rollback paths to undo the
     * checkout.
     */
    private DbNode nodeNeedsToBeVersioned;
    /**
     * Resolution names read from the project node's RESOLUTIONLIST property; calculateFileMobs
     * adds every locator format to it, and importBinaryFile writes it back only when its isChanged
     * flag is set.
     */
    private PipeDelimitedString ssServerResolutionList;
    /**
     * Read from the server capabilities in each import; true routes updateReferencedMobs to one
     * AddReferencedMobsCommand built from addReferencedMobInfos instead of the client-side bulk
     * get and set.
     */
    private boolean bServerHasAddRefMobsCmd;
    /**
     * Read from the server capabilities in each import; when true the client neither computes
     * InUse flags nor clears them on mobs that a sequence stops referencing.
     */
    private boolean bServerUpdatesInUseFlag;
    /**
     * Created only when the server has the add-referenced-mobs command; updateMobRelatives appends
     * one entry per sequence that gains children, and only while this list is non-null.
     */
    private List<AddReferencedMobsCommand.AddReferenceMobInfo> addReferencedMobInfos;
    /**
     * Fixed, unmodifiable request lists. This one names the link-node properties fetched when
     * looking up referenced mobs and mobs whose InUse flag is cleared; MMOBPropertyList is copied
     * and extended per import for the main lookup; FMOBBinaryPropertyList supplies the single key
     * for the file mob existence lookup.
     */
    private final static
    PropertyList ReferencedMMOBPropertyList = PropertyList.unmodifiablePropertyMap(createReferencedMMOBPropertyList());

    private final static
    PropertyList MMOBPropertyList = PropertyList.unmodifiablePropertyMap(createMMOBPropertyList());

    private final static
    PropertyList FMOBBinaryPropertyList = PropertyList.unmodifiablePropertyMap(createFMOBBinaryPropertyList());

    /**
     * Holds the timing of the xml file parsing
     */
    protected long retrieveXMLTiming;

    /**
     * Holds the timing of the cloning of file mobs and master mobs from the xml file
     */
    protected long cloneMobsFromFileTiming;

    /**
     * Holds the timing of the creating the file mobs and master mobs in the backend server
     */
    protected long createAssetTiming;

    /**
     * Holds the timing of the update reference mobs in the backend server
     */
    protected long updateReferencedMobsTiming;

    /**
     * Holds the timing of the calculation of file mobs and master mobs which will be sent to the backend server
     */
    protected long calculateAssetTiming;

    /**
     * Holds the timing of the setting aaf binary property in the backend server
     */
    protected long SetAAFTiming;

    /**
     * Holds the timing of the setting headframe property in the backend server
     */
    protected long setHeadframeTiming;

    /**
     * Holds the timing of the response handler
     */
    protected long responseHandlerTiming;

    /**
     * Default Constructor
     */
    public AvCheckinCmd()
    {
        // No code required
    }

    /**
     * @param decoder Decoder setter. Intended for plugin customers to replace base methods for decoding attribute values.
     */
    public void setDecoder(final Decoder decoder)
    {
        this.decoder = decoder;
    }

    Decoder getDecoder()
    {
        return decoder;
    }

    /**
     * @param str Flag that indicates sequence lock option
     * if this flag is set, after creating a new version, source mob will remain in checked out state
     */
    public void setSequenceLock(final String str)
    {
        sequenceLock = str;
    }

    String getSequenceLock()
    {
        return sequenceLock;
    }

    /**
     * @param str Flag that indicates create sequence version option
     * if this flag is set, before saving source mob a new version will be created
     */
    public void setCreateSequenceVersion(final String str)
    {
        createSequenceVersion = str;
    }

    String getCreateSequenceVersion()
    {
        return createSequenceVersion;
    }

    public String getBinaryFile()
    {
        return binaryFile;
    }

    /**
     * @param str Path of the Binary file that will be checked in or updated
     */
    public void setBinaryFile(final String str)
    {
        // Example: "/data/in/seq.xml" gives outputDir "/data/in"; a relative path is resolved
        // against the working directory first, so outputDir is always absolute.
        final File file = new File(str);
        outputDir = file.getAbsoluteFile().getParent();
        binaryFile = str;
    }

    public String getHeadframeFile()
    {
        return headframeFile;
    }

    /**
     * @param str Path of the Headframe
     */
    public void setHeadframeFile(final String str)
    {
        headframeFile = str;
    }

    public boolean getKeepTempFiles()
    {
        return keepTempFiles;
    }

    public boolean getKeepSourceFiles()
    {
        return keepSourceFiles;
    }

    /**
     * Flag to decide whether user properties should be overwritten
     * @return user property override flag
     */
    public String getOverrideUserProp()
    {
        return overrideUserProp;
    }

    /**
     * @param str Flag to decide whether user properties should be overwritten
     */
    public void setOverrideUserProp(final String str)
    {
        overrideUserProp = str;
    }

    /**
     * @param folderNode Node that contains sequence items that will be checked in
     */
    protected void setContainerNode(final FolderNode folderNode)
    {
        this.containerNode = folderNode;
    }

    /**
     * @return Node that contains sequence items that will be checked in
     */
    protected FolderNode getContainerNode()
    {
        return this.containerNode;
    }

    /**
     * Returns the total time taken to parse the AAF File
     * @return Time taken to parse the XML and clone the mobs
     */
    public long getAAFTiming()
    {
        // Adds the parse time recorded by parseXML to the clone time recorded by
        // retrieveAndSetMobBinaries; the clone time is only updated when some binary actually had
        // to be cloned.
        return retrieveXMLTiming + cloneMobsFromFileTiming;
    }

    /**
     * Creates a clone of this command
     * @return A clone of this instance
     */
    @Override
    public Object clone()
    {
        // super.clone supplies the copy; the lines below assign the same references again for the
        // non-null fields, so copy and original share the container node and the decoder object.
        final AvCheckinCmd copy = (AvCheckinCmd) super.clone();

        if (containerNode != null)
        {
            copy.containerNode = containerNode;
        }

        if (overrideUserProp != null)
        {
            copy.overrideUserProp = overrideUserProp;
        }

        copy.keepSourceFiles = keepSourceFiles;

        if (createSequenceVersion != null)
        {
            copy.createSequenceVersion = createSequenceVersion;
        }

        if (decoder != null)
        {
            copy.decoder = decoder;
        }

        return copy;
    }

    /**
     * Keys requested for link nodes when looking up the children of sequences and the mobs whose
     * InUse flag is being cleared.
     */
    private static
    PropertyList createReferencedMMOBPropertyList()
    {
        final PropertyList plist = new PropertyList();
        plist.put(PropertyKey.NAME_DIRECT, "");
        plist.put(PropertyKey.MIMETYPE_FORWARD, "");
        plist.put(PropertyKey.DBPATH_DIRECT, "");
        plist.put(PropertyKey.PARENTHANDLE_DIRECT, "");
        plist.put(AvPropertyKeys.ORIGINAL_HOST, "");
        plist.put(AvPropertyKeys.DRM_STATUS, "0");
        plist.put(AvPropertyKeys.MOB_COMPLETE_FORWARD, "1"); // always get existing
        plist.put(AvPropertyKeys.MEDIA_STATUS, null);
        plist.put(AvPropertyKeys.META_DATA_TYPE, "");

        return plist;
    }

    /**
     * Keys requested for the link and target nodes of the parsed mobs; retrieveMobInfoList copies
     * it and adds resolution-list and user-property keys per import. The returned values feed the
     * metadata-type, completeness, DRM, original host, resolution and workspace decisions made
     * later.
     */
    private static
    PropertyList createMMOBPropertyList()
    {
        final PropertyList plist = new PropertyList();
        plist.put(PropertyKey.VERSIONNUM_DIRECT, "");
        plist.put(PropertyKey.NAME_DIRECT, "");
        plist.put(PropertyKey.MIMETYPE_FORWARD, "");
        plist.put(AvPropertyKeys.META_DATA_TYPE, "");
        plist.put(AvPropertyKeys.MOB_COMPLETE_FORWARD, "1"); // always get existing
        plist.put(PropertyKey.DBPATH_DIRECT, "");
        plist.put(AvPropertyKeys.AAFBINARY_FORWARD_TO_TARGET, "");
        plist.put(AvPropertyKeys.ORIGINAL_HOST, "");
        plist.put(AvPropertyKeys.DRM_STATUS, "0");
        plist.put(AvPropertyKeys.REFERENCED_ASSET, Boolean.FALSE);
        plist.put(AvPropertyKeys.MEDIA_STATUS, null);
        plist.put(AvPropertyKeys.CURRENT_VIDEO_RES, "");
        plist.put(AvPropertyKeys.AUDIO_FORMAT, "");
        plist.put(AvPropertyKeys.WORKSPACE, null);
        plist.put(AvPropertyKeys.HEADFRAME_FORWARD_TO_TARGET, "");
        return plist;
    }

    /**
     * Single key requested in preProcessingFMOB, whose lookup only needs to learn which file mobs
     * already exist.
     */
    private static
    PropertyList createFMOBBinaryPropertyList()
    {
        final PropertyList plist = new PropertyList();
        plist.put(AvPropertyKeys.AAFBINARY_FORWARD_TO_TARGET, "");
        return plist;
    }

    /**
     * A null list, meaning no node on the server, counts as complete, as does a missing property,
     * which defaults to "1"; only the exact value "0" marks the mob incomplete.
     */
    private static boolean isMobComplete(final PropertyMap targetNodePropertyList) throws CommandFailedException{
        boolean isMobComplete = true;
        if(targetNodePropertyList != null)
        {
            final String mobComplete = targetNodePropertyList.getString(AvPropertyKeys.MOB_COMPLETE_FORWARD, "1");
            if(mobComplete.equals("0")) // if property value is NULL then consider mob is complete
            {
                isMobComplete = false;
            }
        }
        return isMobComplete;
    }

    /**
     * @param targetURL URL to check against the streaming server
     */
    public abstract boolean IsOnSameSSServer(String targetURL);

    /**
     * Retrieve binary for the FileNodes in the FileNode list. The complete list of FileNodes
     * is cloned from the binary file with a single call. The cloned binaries are then
     * set on the corresponding nodes.
     *
     * @param temporaryMobList List of a FileNodes(whose binary has to be retrieved and set)
     * @param temporaryFilelist List collecting the binary files of the corresponding input FileNodes
     */
    private boolean retrieveAndSetMobBinaries(final List<Node> temporaryMobList, final List<String> temporaryFilelist) throws CommandFailedException
    {
        // Null lists are an input error; an empty node list returns true at once, so
        // writeAllMobInfoList makes no clone call when no node needs a binary.
        if (temporaryMobList == null || temporaryFilelist == null)
        {
            final String errorStr =
                    InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
            LOG.log(Level.SEVERE, errorStr);
            throw new CommandFailedException(errorStr);
        }

        if (temporaryMobList.isEmpty())
        {
            return true;
        }

        LOG.log(Level.FINE, "retrieveDependentMobBinaries(" + temporaryMobList + ',' + temporaryFilelist + ')');

        //retrieve binary
        final String[] idList = new String[temporaryMobList.size()];
        // Each node's name doubles as the mob id passed to cloneMobs and as the file name later
        // read back from outputDir, so nodes and idList stay index-aligned.
        for (int i = 0; i < temporaryMobList.size(); i++)
        {
            final Node n = temporaryMobList.get(i);
            idList[i] = n.getName();
        }

        final long start = System.currentTimeMillis();

        int s;
        // LOCK is reached through the class, so it is static and cloneMobs calls made through it
        // from any instance run one at a time.
        synchronized (MetaDataExtractor.LOCK)
        {
            s = mappedFile.cloneMobs(binaryFile, idList, outputDir);
        }

        final long stop = System.currentTimeMillis();

        LOG.log(Level.FINE, "cloneMobsFromFile returns: " + s);

        cloneMobsFromFileTiming = stop - start;
        logTiming("cloneMobsFromFile", cloneMobsFromFileTiming);

        // Zero is success; any other return leaves every node untouched and returns false, which
        // writeAllMobInfoList turns into a CommandFailedException and so into a rollback.
        if (s == 0)
        {

            //set binary
            for (int i = 0; i < temporaryMobList.size(); i++)
            {
                // The cast requires every queued node to be a FileNode; otherwise a
                // ClassCastException reaches the runtime-exception rollback in importBinaryFile.
                final FileNode n = (FileNode) temporaryMobList.get(i);
                final String filepath = outputDir + File.separatorChar + idList[i];
                setBinary(n, filepath);

                // Recording the path lets execute delete the clone afterwards unless KeepTempFiles
                // is set.
                temporaryFilelist.add(filepath);
            }

            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * Asks the server for its user property names and adds each as a key with an empty value, so
     * the bulk get in retrieveMobInfoList also asks for each mob's existing user properties. Every
     * dynamic key in this class is built with the same second argument 16.
     */
    private void mergeUserPropertyList(final ResponseHandler handler, final PropertyList pList)
            throws CommandFailedException, OperationVetoException
    {
        final GetUserPropertiesCommand getUserPropsCmd = GetUserPropertiesCommand.create();
        final List<String> userPropList = getUserPropsCmd.execute(handler, getProjectNode());

        for (String pName : userPropList)
        {
            final PropertyKey k = PropertyKey.get(pName, 16);
            LOG.log(Level.FINE, "Adding UserProperty " + pName + " to GetList");
            pList.put(k, "");
        }
    }

    /**
     * Adds one ResolutionList key per locator format. Repeated formats collapse into a single key.
     * For example, format "X" gives "com.dratetro.workgroup.ResolutionList.X".
     */
    private static void collectRequiredResolutions(final PropertyList pList, final List<mob> mobList) throws OperationVetoException, CommandFailedException
    {
        for (mob element : mobList)
        {
            final Iterator<locator> iter = element.locatorIterator();
            while (iter.hasNext())
            {
                final locator loc = iter.next();
                pList.put(PropertyKey.get("com.dratetro.workgroup.ResolutionList." + loc.getFormat(), 16),
                        "");
            }
        }
    }

    /**
     * Issues one bulk get for all parsed mobs, each addressed by its AAF id string inside the
     * container folder. The same fetch list is used for link and target nodes, two anonymous
     * handle keys are requested, and dependencies are requested so updateMobRelatives and
     * collectInUseFlag can compare old and new references. Callers look results up by the same id
     * string.
     */
    private Map<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> retrieveMobInfoList(final ResponseHandler handler, final List<mob> mobList)
            throws CommandFailedException, OperationVetoException
    {
        LOG.log(Level.FINE, "AvCheckinCmd::retrieveMobInfoList(" + mobList.size() + ')');

        final List<MasterMobInfoGet> mmobInfoGetList = new ArrayList<MasterMobInfoGet>();

        for (int i = 0; i < mobList.size(); i++)
        {
            final mob m = mobList.get(i);
            LOG.log(Level.FINE, "Adding id to mmobInfoGetList, id=" + m.getID().toAAFIDString());
            mmobInfoGetList.add(new MasterMobInfoGet(getContainerNode(), m.getID().toAAFIDString()));
        }

        AnonymousPropertyList apList = new AnonymousPropertyList();
        apList.putKey(AnonymousPropertyKey.HANDLE_0);
        apList.putKey(AnonymousPropertyKey.HANDLE_1);

        // Copied because the static list is unmodifiable and each import adds its own resolution
        // and user property keys.
        final PropertyList fetchPropertyList = PropertyList.copy(MMOBPropertyList);
        collectRequiredResolutions(fetchPropertyList, mobList);
        mergeUserPropertyList(handler, fetchPropertyList);

        for (final Map.Entry<PropertyKey, Object> et : fetchPropertyList.entrySet())
        {
            final PropertyKey k = et.getKey();
            LOG.log(Level.FINE, "AvCheckin::retrieveMobInfoList Fetch List, key=" + k.toString());
        }

        final GetMasterMobInfoBulkCommand cmd = GetMasterMobInfoBulkCommand.create(mmobInfoGetList);
        cmd.setLinkNodeProperties(
                fetchPropertyList);
        cmd.setTargetNodeProperties(fetchPropertyList);
        cmd.setAnonymousProperties(apList);
        cmd.setDoGetDependencies(true);

        LOG.log(Level.FINE,
                "Calling GetMasterMobInfoBulkCommand with fetchList.size()=" + fetchPropertyList.size());
        LOG.log(Level.FINE, "Calling GetMasterMobInfoBulkCommand with mmobInfoGetList=" + mmobInfoGetList.size());

        return cmd.executeGetMasterMobInfoBulk(handler, getProjectNode()).getMasterMobInfos();
    }

    /**
     * Acts only for mobs whose 'S' attribute "type" is "sequence" and only when
     * createSequenceVersion is "T": it checks the node out if needed and records it so
     * importBinaryFile checks it in with a forced new version after all writes. The type attribute
     * must be present, since a null type makes equals throw NullPointerException.
     */
    private void CreateVersionIfNeeded(final ResponseHandler handler, final DbNode fNode, final mob m)
            throws OperationVetoException, CommandFailedException
    {
        final String mobType = (String) m.getSysAttr("type");
        if (mobType.equals("sequence"))
        {
            if (createSequenceVersion.equals("T"))
            {
                if (!fNode.isCheckedOut())
                {
                    LOG.log(Level.FINE, "Node is not checked out, dbpath=" + fNode.getDbPath());

                    //checkout sequence mob
                    final CheckOutCommand coP = CheckOutCommand.create();
                    coP.setSessionDependent(true);
                    // The checkout happens during calculation, before any write; if the import
                    // fails before the final check-in, the rollback paths undo it through
                    // nodeNeedsToBeVersioned.
                    coP.executeCheckOut(handler, fNode);
                }

                nodeNeedsToBeVersioned = fNode;  //need to be checked in for new version
            }
        }
    }

    /**
     * Writes InUse for one fetched mob: non-primary mobs are always marked in use, primary ones
     * only when some other mob still depends on them. Example: primary "1" with two backward
     * dependencies gives true, with none gives false. A null mmobInfo writes nothing, and primary
     * must be non-null.
     */
    private static void collectInUseFlag(final String primary,
                                         final MasterMobInfoBulkResultGet.MasterMobInfoResultGet mmobInfo,
                                         final PropertyList pList)
    {
        LOG.log(Level.FINE,
                new StringBuilder().append("AvCheckinCmd::collectInUseFlag(").append(primary).append(",").append(mmobInfo)
                        .append(",").append(pList).append(')').toString()
        );

        if (mmobInfo == null)
        {
            return;
        }

        boolean in_use = true;

        if (primary.equals("1"))
        {
            final List<String> existingParents = mmobInfo.getAbstractBackwardDependencyMobs();
            in_use = !existingParents.isEmpty();
        }

        LOG.log(Level.FINE, new StringBuilder().append("AvCommand::collectProperty(").append(pList).append(",")
                .append("InUse").append(",").append(in_use).append(')').toString());

        pList.put(AvPropertyKeys.IN_USE, in_use);
    }

    /**
     * For every MIME type other than the rendered-effect constant returned by getMIMEType, marks
     * the binary as read back with ZipInputStream, matching the ZipOutputStream class name that
     * setBinary writes with; writeMMOBInfoList sets no binary for rendered effects.
     */
    private static void collectAAFBinaryDecompressionClass(final String mimeType,
                                                           final PropertyList pList)
    {
        if (mimeType != AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT)
        {
            pList.put(AvPropertyKeys.AAFBINARY_DECOMPRESSION_CLASS, ZipInputStream.class.getName());
        }
    }

    /**
     * A "1" in the mob's DRM attribute always wins; otherwise a new mob gets "0" and an existing
     * one keeps its server value, defaulting to "0". So a checkin can raise the flag but never
     * lower it.
     */
    private static void collectDRMFlag(final PropertyList targetNodePropertyList,
                                       final mob m,
                                       final PropertyList pList) throws CommandFailedException
    {
        final String drm = (String) m.getSysAttr("NxNServer_WG_DRMStatus");
        if ("1".equals(drm))
        {
            pList.put(AvPropertyKeys.DRM_STATUS, "1");
        }
        else
        {
            if (targetNodePropertyList == null)
            {
                pList.put(AvPropertyKeys.DRM_STATUS, "0");
            }
            else
            {
                final String flag =
                        targetNodePropertyList.getString(AvPropertyKeys.DRM_STATUS, "0");
                pList.put(AvPropertyKeys.DRM_STATUS, flag);
            }
        }
    }

    /**
     * Reads the VIDEO key that the system property collection may have filled, so it must run
     * after collectProperties; an empty or absent value writes nothing, and calculateFileMobs may
     * still set the key from the locators.
     */
    private static void collectCurrentResolutionsFlag(final PropertyList pList) throws CommandFailedException
    {
        final String videoResolution = pList.getString(AvPropertyKeys.VIDEO, "");
        if (videoResolution.length() > 0)
        {
            LOG.log(Level.FINE, new StringBuilder().append("AvCommand::collectCurrentResolutionsFlag(")
                    .append(AvPropertyKeys.CURRENT_VIDEO_RES.getPropertyName()).append("=").append(videoResolution).append(')')
                    .toString());

            pList.put(AvPropertyKeys.CURRENT_VIDEO_RES, videoResolution);
        }
    }

    /**
     * Primary mobs are marked as not referenced; a non-primary mob is marked referenced only when
     * it has no link node in the container yet, and an existing link keeps whatever value it
     * already has.
     */
    private static void collectReferenceAsset(final PropertyMap pList,
                                               final String mimeType,
                                               final String primary,
                                               final PropertyList linkNodePropertyList) throws CommandFailedException
    {
        if (primary.equals("1"))
        {
            LOG.log(Level.FINE,
                    new StringBuilder().append("AvCommand::collectProperty(").append(pList).append(",")
                            .append("com.dratetro.workgroup.Property.System.ReferencedAsset").append(",").append(Boolean.FALSE).append(")")
                            .toString()
            );
            pList.put(AvPropertyKeys.REFERENCED_ASSET, false);
        }
        else
        {
            if (linkNodePropertyList == null)
            {
                LOG.log(Level.FINE, new StringBuilder().append("AvCommand::collectProperty(").append(pList).append(",")
                        .append("com.dratetro.workgroup.Property.System.ReferencedAsset").append(",").append(Boolean.TRUE).append(")")
                        .toString());

                pList.put(AvPropertyKeys.REFERENCED_ASSET, true);
            }
            else
            {
                LOG.log(Level.FINE,
                        "AvCommand::collectReferenceAsset, reference asset does not need to be updated, existing value=" +
                                linkNodePropertyList.getString(AvPropertyKeys.REFERENCED_ASSET, "0"));
            }
        }
    }

    /**
     * Builds the master mob update for one mob. collectProperties runs first because the later
     * collectors read or overwrite its results: VIDEO feeds CURRENT_VIDEO_RES and the DRM put
     * replaces any earlier value for that key. mmobInfo must be non-null; its target node is null
     * when the mob is not on the server yet.
     */
    private MasterMobInfoSet calculateMobProperties(final ResponseHandler handler,
                                                     final String id,
                                                     final mob m,
                                                     final MasterMobInfoBulkResultGet.MasterMobInfoResultGet mmobInfo)
            throws CommandFailedException, OperationVetoException
    {
        // Returns null for a missing id or mob; calculateMob has already rejected a null mob
        // before calling here.
        if (id == null || m == null)
        {
            return null;  //error
        }

        LOG.log(Level.FINE, "AvCheckinCmd::calculateMobProperties(" + id + "," + m + "," + mmobInfo + ')');

        DbNode targetNode = mmobInfo.getTargetNode();
        final String primary = (String) m.getInternalAttr("primary");

        final PropertyList pList = new PropertyList();

        // An existing primary mob may be versioned; anything else is either new or a non-primary
        // reference, and a short mob in that case is rejected, so a short checkin can only update
        // an existing primary asset.
        if (targetNode != null && primary.equals("1"))
        {
            LOG.log(Level.FINE, "AvCheckin::Found asset " + targetNode.getDisplayName());
            CreateVersionIfNeeded(handler, targetNode, m);
        }
        else
        {
            LOG.log(Level.FINE, "AvCheckin::Asset " + id + " not found or not primary");
            if (m.isShort())
            {
                throw CommandFailedException.format(InterplayLegacyLocalization.getInstance(),
                        "com.dratetro.workgroup.abplugins.exception.InvalidShortCheckin");
            }
        }

        // Existing server properties are passed on only when the node exists, so every collector
        // below treats the mob as new when the target node is null.
        final PropertyList targetNodePropertyList =
                (targetNode != null ? mmobInfo.getTargetNodePropertyList() : null);
        final PropertyList linkNodePropertyList = mmobInfo.getLinkNodePropertyList();

        final String mimeType = collectProperties(m, targetNodePropertyList, pList);
        collectReferenceAsset(pList, mimeType, primary, linkNodePropertyList);
        // Skipped when the server maintains InUse itself.
        if (!bServerUpdatesInUseFlag)
        {
            collectInUseFlag(primary, mmobInfo, pList);
        }
        collectAAFBinaryDecompressionClass(mimeType, pList);
        collectDRMFlag(targetNodePropertyList, m, pList);
        // New mobs and primary mobs take their current resolution from the incoming VIDEO value;
        // an existing non-primary mob keeps its server value.
        if (targetNode == null || primary.equals("1"))
        {
            collectCurrentResolutionsFlag(pList);
        }

        final MasterMobInfoSet mobInfoSet = new MasterMobInfoSet(getContainerNode(), id, mimeType);
        mobInfoSet.setPropertyUpdateList(pList);

        // Must stay in this order: handleFrameLocator replaces the anonymous add, update and
        // remove lists, while handleRestriction appends to them, so swapping the calls would drop
        // the restriction changes.
        handleFrameLocator(m, mmobInfo, mobInfoSet);
        handleRestriction(m, mmobInfo, mobInfoSet);

        return mobInfoSet;
    }

    /**
     * Compares the mob's dependency ids from the XML with the forward dependencies the server
     * returned. Example: existing {A, B} and new {B, C} give add {C} and remove {A}. Without
     * fetched info every new child is an addition.
     */
    private void updateMobRelatives(final MasterMobInfoBulkResultGet.MasterMobInfoResultGet mobInfoGet,
                                    final mob m,
                                    final MasterMobInfoSet mobInfoSet,
                                    final List<String> notInUseList) throws CommandFailedException, OperationVetoException
    {
        LOG.log(Level.FINE, "AvCheckinCmd::updateMobRelatives(" + mobInfoGet + ',' + mobInfoSet + ')');

        final List<String> existingChildren;
        if (mobInfoGet != null)
        {
            existingChildren = mobInfoGet.getAbstractForwardDependencyMobs();
        }
        else
        {
            existingChildren = new ArrayList<String>();
        }

        LOG.log(Level.FINE, "AvCheckinCmd::updateMobRelatives, existingChildren.size =" + existingChildren.size());

        final List<String> addDependencyList = new ArrayList<String>();
        final List<String> removeDependencyList = new ArrayList<String>();

        final List<mob> newChildren = m.getDependencyList();

        LOG.log(Level.FINE, "AvCheckinCmd::updateMobRelatives, newChildren.size =" + newChildren.size());

        for (mob child : newChildren)
        {
            final String id = child.getID().toAAFIDString();
            if (!existingChildren.contains(id))
            {
                addDependencyList.add(id);
            }
        }

        for (final String existingID : existingChildren)
        {
            // A throwaway mob carrying only the existing id is the probe passed to contains on the
            // new child list.
            final mob tempMob = new mob();
            tempMob.setMobID(existingID);
            if (!newChildren.contains(tempMob))
            {
                removeDependencyList.add(existingID);
            }
        }

        LOG.log(Level.FINE, "addDependencyList.size =" + addDependencyList.size());
        LOG.log(Level.FINE, "removeDependencyList.size =" + removeDependencyList.size());

        if (!addDependencyList.isEmpty())
        {
            // add them in the dependencylist, loaded from the xml file.
            mobInfoSet.setDependencyUpdateIds(addDependencyList);

            // Sequences that gain children are also queued for the server-side referenced-mobs
            // command, each with its own copy of the added ids.
            final String mobType = (String) m.getSysAttr("type");
            if (mobType.equals("sequence") && addReferencedMobInfos != null)
            {
                final String mobId = m.getID().toAAFIDString();
                addReferencedMobInfos.add(
                        new AddReferencedMobsCommand.AddReferenceMobInfo(getContainerNode(), mobId, new ArrayList<String>(addDependencyList)));
            }
        }

        if (!removeDependencyList.isEmpty())
        {
            // remove existing children that are no longer referenced
            mobInfoSet.setDependencyRemoveIds(removeDependencyList);

            // Dropped children are collected so updateInUseFlagForUnusedMobs can clear their InUse
            // flag, but only when the server does not do this itself.
            if (!bServerUpdatesInUseFlag)
            {
                notInUseList.addAll(removeDependencyList);
            }
        }
    }

    /**
     * For every folder other than the container that also links the sequence, creates one update
     * per child in that folder setting REFERENCED_ASSET to false. Example: two other folders and
     * three children give six entries. A null result adds nothing.
     */
    private void calculateReferencedMobs(final MasterMobInfoBulkResultGet.MasterMobInfoResultGet mmobResult,
                                         final List<mob> newChildren,
                                         final List<MasterMobInfoSet> referencedMobList)
            throws CommandFailedException, OperationVetoException
    {
        LOG.log(Level.FINE, "AvCheckinCmd::calculateReferencedMobs(" + mmobResult + ',' + newChildren + ')');

        if (mmobResult != null)
        {
            // For each link parent of the mob other than the current folder
            LOG.log(Level.FINE, "AvCheckinCmd::calculateReferencedMobs, there are " + mmobResult.getLinkNodeParents().size() +
                    " parent folders");

            final Enumeration<DbNode> linkNodeParentFolders = Collections.enumeration(mmobResult.getLinkNodeParents());
            while (linkNodeParentFolders.hasMoreElements())
            {
                final FolderNode linkParentNode = (FolderNode) linkNodeParentFolders.nextElement();
                LOG.log(Level.FINE, "AvCheckinCmd::calculateReferencedMobs for folder=" + linkParentNode.getDbPath());
                if (!getContainerNode().equals(linkParentNode))
                {

                    LOG.log(Level.FINE, "AvCheckinCmd::calculateReferencedMobs for folder != current folder so process it");

                    for (int j = 0; j < newChildren.size(); j++)
                    {
                        final PropertyList pList = new PropertyList();

                        final mob child = newChildren.get(j);
                        final String childId = child.getID().toAAFIDString();

                        final String mobType = (String) child.getSysAttr("type");
                        // The MIME type of each update comes from the child's own type attribute
                        // through getMIMEType, which logs and returns the unknown constant for
                        // unrecognised types.
                        final String mimeType = getMIMEType(mobType);

                        LOG.log(Level.FINE, "AvCheckinCmd::calculateReferencedMobs adding mobid=" + childId + ", mimetype=" + mimeType);

                        final MasterMobInfoSet mobInfo = new MasterMobInfoSet(linkParentNode, childId, mimeType);
                        pList.put(AvPropertyKeys.REFERENCED_ASSET, false);
                        mobInfo.setPropertyUpdateList(pList);
                        referencedMobList.add(mobInfo);
                    }
                }
            }
        }
    }

    /**
     * Chooses between the server command and the client-side computation, using the capability
     * that importBinaryFile read for this run, then records the elapsed time.
     */
    private void updateReferencedMobs(final ResponseHandler handler,
                                      final List<mob> mobList)
            throws CommandFailedException, OperationVetoException
    {
        LOG.log(Level.FINE, "AvCheckinCmd::updateReferencedMobs(" + mobList.size() + ')');
        final long start = System.currentTimeMillis();
        if (bServerHasAddRefMobsCmd)
        {
            LOG.log(Level.FINE, "AvCheckinCmd::updateReferencedMobs using server impl");
            updateReferencedMobsServerImpl(handler);
        }
        else
        {
            LOG.log(Level.FINE, "AvCheckinCmd::updateReferencedMobs using client impl");
            updateReferencedMobsClientImpl(handler, mobList);
        }
        final long stop = System.currentTimeMillis();
        updateReferencedMobsTiming = stop - start;
        logTiming("updateReferencedMobs", updateReferencedMobsTiming);
    }

    /**
     * Sends every entry updateMobRelatives queued in one command addressed to the container;
     * nothing is sent when no sequence gained children. The list is non-null here because it is
     * created under the same capability that selects this path.
     */
    private void updateReferencedMobsServerImpl(final ResponseHandler handler)
            throws CommandFailedException, OperationVetoException
    {
        LOG.log(Level.FINE, "AvCheckinCmd::updateReferencedMobsServerImpl(" + addReferencedMobInfos.size() + ')');

        if (addReferencedMobInfos.size() > 0)
        {
            final AddReferencedMobsCommand addRefMobsCmd = AddReferencedMobsCommand.create(addReferencedMobInfos);
            addRefMobsCmd.execute(handler, getContainerNode());
        }
    }

    /**
     * Looks up only sequences that have dependencies, asking for the folders that link them, then
     * builds and writes the REFERENCED_ASSET updates for their children in those other folders
     * with one bulk set. Nothing is written when no sequence qualifies or no other folder links
     * one.
     */
    private void updateReferencedMobsClientImpl(final ResponseHandler handler,
                                                final List<mob> mobList)
            throws CommandFailedException, OperationVetoException
    {
        LOG.log(Level.FINE, "AvCheckinCmd::updateReferencedMobs(" + mobList.size() + ')');
        final long start = System.currentTimeMillis();

        final List<MasterMobInfoGet> mmobInfoGetList = new ArrayList<MasterMobInfoGet>();

        for (int i = 0; i < mobList.size(); i++)
        {
            final mob m = mobList.get(i);

            final String mobType = (String) m.getSysAttr("type");

            if (!m.getDependencyList().isEmpty() && mobType.equals("sequence"))
            {
                LOG.log(Level.FINE, "AvCheckinCmd::updateReferencedMobs, Adding id to mmobInfoGetList, id=" +
                        m.getID().toAAFIDString());
                mmobInfoGetList.add(new MasterMobInfoGet(getContainerNode(), m.getID().toAAFIDString()));
            }
        }

        if (!mmobInfoGetList.isEmpty())
        {
            final GetMasterMobInfoBulkCommand cmd = GetMasterMobInfoBulkCommand.create(mmobInfoGetList);
            cmd.setLinkNodeProperties(
                    ReferencedMMOBPropertyList);
            // The link-node parents are the folders calculateReferencedMobs walks through.
            cmd.setDoGetLinkNodeParents(true);

            LOG.log(Level.FINE, "Calling GetMasterMobInfoBulkCommand with mmobInfoGetList=," + mmobInfoGetList.size());
            final Map<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> topLevelMobMap =
                    cmd.executeGetMasterMobInfoBulk(handler, getProjectNode()).getMasterMobInfos();

            final List<MasterMobInfoSet> referencedMobList = new ArrayList<MasterMobInfoSet>();

            for (int i = 0; i < mobList.size(); i++)
            {
                final mob m = mobList.get(i);
                final String id = m.getMobID().toAAFIDString();

                final String mobType = (String) m.getSysAttr("type");

                if (mobType.equals("sequence"))
                {
                    // Sequences missing from the lookup result or without children add nothing.
                    final MasterMobInfoBulkResultGet.MasterMobInfoResultGet mmobResult = topLevelMobMap.get(id);
                    final List<mob> dependentList = m.getDependencyList();
                    if (mmobResult != null && !dependentList.isEmpty())
                    {
                        calculateReferencedMobs(mmobResult, dependentList, referencedMobList);
                    }
                }
            }

            if (!referencedMobList.isEmpty())
            {
                callSetMasterMobInfoBulk(handler, referencedMobList);
            }
        }
        final long stop = System.currentTimeMillis();
        updateReferencedMobsTiming = stop - start;
        logTiming("updateReferencedMobs", updateReferencedMobsTiming);
    }

    /**
     * Determines if the FileNode binary needs to be retrieved while creating fileNode
     *
     * @param node FileNode
     * @return the decision to retrieve the fileNode binary
     */
    @SuppressWarnings({"UnusedDeclaration"})
    protected boolean IsFileMobBinaryNeeded(final DbNode node)
    {
        // The base decision is no binary for any node; subclasses may override it.
        return false;
    }

    /**
     * Calculates a List of FileMobInfoSet objects, one per locator of the mob, that can be used to specify the
     * FileMob info properties that will be updated with a subsequent call to {@code SetFileMobInfoBulkCommand}.
     *
     * Also updates the PropertyList used to update the master mob with properties from the locators
     * (workspaces and the current video resolution).
     *
     * @param m handle to the mob information retrieved from the local XML.
     * @param getMMOBInfo holds the information related to the master mob
     * @param setMMOBInfo master mob info whose property list and file mob list are updated.
     * @param tempFMOBIDList collects the temporary mob ids for the generated file mobs
     *
     * @return List of FileMobInfoSet objects
     *
     * @throws CommandFailedException Thrown if an unrecoverable error occurs with the command.
     * @throws OperationVetoException Thrown if the command cannot execute due to edit restrictions on the folder set through the API.
     */
    protected List calculateFileMobs(final mob m,
                                     final MasterMobInfoBulkResultGet.MasterMobInfoResultGet getMMOBInfo,
                                     final MasterMobInfoSet setMMOBInfo,
                                     final ArrayList tempFMOBIDList)
            throws CommandFailedException, OperationVetoException
    {
        LOG.log(Level.FINE, "AvCheckin::calculateFileMobs(" + getMMOBInfo + "," + m + "," + setMMOBInfo + ')');

        final List<FileMobInfoSet> fmobInfoList = new ArrayList<FileMobInfoSet>();
        final List<String> fmobIDList = new ArrayList<String>();

        if (m.getLocatorListSize() > 0)
        {
            // getMMOBInfo must be non-null; its target property list is null for a mob that is not
            // on the server yet.
            final PropertyList targetNodePropertyList = getMMOBInfo.getTargetNodePropertyList();

            // Workspaces from the new locators are merged with those already stored on the node,
            // so a checkin only adds workspaces.
            final Set<String> workspaces = new HashSet<String>();
            workspaces.addAll(AvUtil.toWorkspaceSet(m));

            // Starts from the server's current resolution for existing mobs and from "" for new
            // ones; each video locator below replaces it.
            String currentVideoResolution;
            if (targetNodePropertyList != null) // Override
            {
                currentVideoResolution = targetNodePropertyList.getString(AvPropertyKeys.CURRENT_VIDEO_RES, "");
                workspaces.addAll(
                        WorkspaceNodeAttribute.getInstance().get(targetNodePropertyList, Collections.emptySet()));
            } else // new mob
            {
                currentVideoResolution = "";
            }

            final PropertyList resolutionList = new PropertyList();

            // Integer.MAX_VALUE means no video proxy resolution has been seen yet.
            int videoResolutionID = Integer.MAX_VALUE;
            FileMobInfoSet ipvAudioFileMobInfoSet = null;
            final Iterator<locator> itor = m.locatorIterator();
            while (itor.hasNext())
            {
                final locator loc = itor.next();

                // Every locator format is offered to the project resolution list, which
                // importBinaryFile writes back only if its isChanged flag ends up set.
                ssServerResolutionList.add(loc.getFormat());

                final FileMobInfoSet fmobInfo = calculateFileMob(m, loc, resolutionList);

                final String trackType = loc.getType();
                // Track types starting with "V" count as video; with several video locators the
                // last one decides the current resolution.
                if (trackType.startsWith("V"))
                {
                    currentVideoResolution = loc.getFormat();
                }
                // The resolution UID must be a decimal integer; otherwise parseInt throws
                // NumberFormatException, which importBinaryFile's runtime-exception handler rolls
                // back.
                int resID = Integer.parseInt(loc.getResolutionUID());
                Resolution resolution = Resolutions.fromVCID(resID);
                // A video proxy resolution remembers its id and a non-video proxy resolution
                // remembers its file mob; only when both occur on one mob is the mob flagged
                // below.
                if (resolution.isVideo() && resolution.isProxy())
                {
                    videoResolutionID = resID;
                }
                if (!resolution.isVideo() && resolution.isProxy())
                {
                    ipvAudioFileMobInfoSet = fmobInfo;
                }

                fmobInfoList.add(fmobInfo);
                fmobIDList.add(loc.getOutputIDString());
            }

            if (ipvAudioFileMobInfoSet != null && videoResolutionID != Integer.MAX_VALUE)
            {
                // This 'S' attribute is what IsIPVResolution reads in writeMMOBInfoList to keep
                // the existing binary of an incomplete mob.
                m.addAttribute('S', "isIPVResolution", "1");
            }

            // Only update the master mob when locators produced file mobs
            if (!fmobIDList.isEmpty())
            {
                // resolutionList gathers the master mob values derived from the locators, here the
                // workspaces and the current resolution, which are merged into the master mob
                // update below.
                WorkspaceNodeAttribute.getInstance().set(resolutionList, workspaces);

                final String primary = (String) m.getInternalAttr("primary");
                // An existing non-primary mob keeps its stored current resolution; new and primary
                // mobs get the value computed from the locators.
                if (targetNodePropertyList != null && !primary.equals("1"))
                {
                    LOG.log(Level.FINE,
                            "AvCheckin::calculateFileMobs, CurrentVideoResolution is not overriden and it is " +
                                    currentVideoResolution);
                }
                else
                {
                    LOG.log(Level.FINE, "AvCheckin::calculateFileMobs," +
                            " overriding CurrentVideoResolution to " + currentVideoResolution);
                    resolutionList.put(AvPropertyKeys.CURRENT_VIDEO_RES, currentVideoResolution);
                }

                // Merged into the list set by calculateMobProperties, so these values replace any
                // same keys collected earlier from the mob's attributes.
                final PropertyList mmobPropList = setMMOBInfo.getPropertyUpdateList();
                mmobPropList.putAll(resolutionList);
                setMMOBInfo.setPropertyUpdateList(mmobPropList);

                //add file mob properties to the mmobInfo set
                setMMOBInfo.setFileMobInfoUpdateList(fmobInfoList);

                // These ids let preProcessingFMOB look up which of the file mobs already exist.
                tempFMOBIDList.addAll(fmobIDList);
            }
        }

        return fmobInfoList;
    }

    /**
     * Populates the properties list for file mobs based on the given locator.
     *
     * @param loc file mob locator relative to the master mob.  Holds file mob related attributes from the XML file.
     * @param pList the property list that will be populated with file mob properties.
     * @throws CommandFailedException Thrown if an unrecoverable error occurs with the command.
     * @throws OperationVetoException Thrown if the command cannot execute due to edit restrictions on the folder set through the API.
     */
    protected void createFileMobProperties(final locator loc,
                                           final PropertyMap pList)
            throws CommandFailedException, OperationVetoException
    {
        pList.put(PropertyKey.DISPLAY_NAME_FORWARD, loc.getName());
        LOG.log(Level.FINE, "createFileMobAux::put(" + PropertyKey.DISPLAY_NAME_FORWARD.getPropertyName() + ", " + loc.getName() + ')');

        pList.put(AvPropertyKeys.FILE_MOB_LOCATORDIRECT, loc.getLocator());
        LOG.log(Level.FINE, "createFileMobAux::put(" + AvPropertyKeys.FILE_MOB_LOCATORDIRECT.getPropertyName() + ", " + loc.getLocator() + ')');

        pList.put(AvPropertyKeys.FILE_MOB_TYPEDIRECT, loc.getType());
        LOG.log(Level.FINE, "createFileMobAux::put(" + AvPropertyKeys.FILE_MOB_TYPEDIRECT.getPropertyName() + ", " + loc.getType() + ')');

        pList.put(AvPropertyKeys.FILEMOBFORMATDIRECT, loc.getFormat());
        LOG.log(Level.FINE, "createFileMobAux::put(" + AvPropertyKeys.FILEMOBFORMATDIRECT.getPropertyName() + ", " + loc.getFormat() + ')');

        pList.put(AvPropertyKeys.FILEMOBSIZEDIRECT, loc.getSize());
        LOG.log(Level.FINE, "createFileMobAux::put(" + AvPropertyKeys.FILEMOBSIZEDIRECT.getPropertyName() + ", " + loc.getSize() + ')');

        pList.put(AvPropertyKeys.RESOLUTIONUIDDIRECT, loc.getResolutionUID());
        LOG.log(Level.FINE, "createFileMobAux::put(" + AvPropertyKeys.RESOLUTIONUIDDIRECT.getPropertyName() + ", " + loc.getResolutionUID() + ')');

        // A zero sample rate or sample size and an empty channel count are treated as not given,
        // so no property is written for them.
        if (!loc.getSampleRate().equals("0"))
        {
            pList.put(AvPropertyKeys.SAMPLE_RATE_DIRECT, loc.getSampleRate());
            LOG.log(Level.FINE, "createFileMobAux::put(" + AvPropertyKeys.SAMPLE_RATE_DIRECT.getPropertyName() + ", " + loc.getSampleRate() + ')');
        }

        if (!loc.getSampleSize().equals("0"))
        {
            pList.put(AvPropertyKeys.SAMPLE_SIZE_DIRECT, loc.getSampleSize());
            LOG.log(Level.FINE, "createFileMobAux::put(" + AvPropertyKeys.SAMPLE_SIZE_DIRECT.getPropertyName() + ", " + loc.getSampleSize() + ')');
        }

        if (loc.getNumberOfChannels().length() > 0)
        {
            pList.put(AvPropertyKeys.NUM_CHANNELS_DIRECT, loc.getNumberOfChannels());
            LOG.log(Level.FINE, "createFileMobAux::put(" + AvPropertyKeys.NUM_CHANNELS_DIRECT.getPropertyName() + ", " + loc.getNumberOfChannels() + ')');
        }
    }

    /**
     * Marks remote locators with REMOTEDIRECT "1" and writes FILEMOBSTATUS as "1" when the locator
     * status is 1, otherwise as an empty value. Example: status 0 gives "", status 1 gives "1".
     * Subclasses may override this callback.
     */
    @SuppressWarnings({"ConstantConditions"})
    protected void createFileMobStatus(final locator loc,
                                       final PropertyMap resolutionList,
                                       final PropertyMap pList)
            throws CommandFailedException, OperationVetoException
    {
        LOG.log(Level.FINE, "AvCheckinCmd::createFileMobStatus(" + loc + ',' + resolutionList + ')');

        //Populate file status and remote properties
        if (loc.isRemote())
        {
            pList.put(AvPropertyKeys.REMOTEDIRECT, "1");
            LOG.log(Level.FINE, "createFileMobAux::put(" + AvPropertyKeys.REMOTEDIRECT.getPropertyName() + ',' + "1");
        }

        final boolean offline;
        if (loc.getStatus() == 1)
        {
            offline = true;
        }
        else
        {
            offline = false;
        }

        LOG.log(Level.FINE, "createFileMobAux::put(" + AvPropertyKeys.FILEMOBSTATUS.getPropertyName() +
                ", offline=" + offline + ')');
        pList.put(AvPropertyKeys.FILEMOBSTATUS, offline ? "1" : "");
    }

    /**
     * Creates, populates, and returns the file mob info for the given locator.
     * @param m master mob for the file mob
     * @param loc locator describing the file mob
     * @param resolutionList resolution property list passed on to {@link #createFileMobStatus(locator, PropertyMap, PropertyMap)}
     *
     * @return The file mob info holding the property list for the file mob
     * @throws CommandFailedException Thrown if an unrecoverable error occurs with the command.
     * @throws OperationVetoException Thrown if the command cannot execute due to edit restrictions on the folder set through the API.
     */
    @SuppressWarnings({"ConstantConditions"})
    protected FileMobInfoSet calculateFileMob(final mob m,
                                              final locator loc,
                                              final PropertyList resolutionList)
            throws CommandFailedException, OperationVetoException
    {
        // Properties first, then status, then the affinity to the master mob's id;
        // preProcessingFMOB later removes the affinity from file mobs that already exist. The file
        // mob is keyed by the locator's output id, the same id that calculateFileMobs collects in
        // tempFMOBIDList.
        LOG.log(Level.FINE, "AvCheckinCmd::createFileMob(" + loc + ',' + resolutionList + ')');

        final PropertyList pList = new PropertyList();

        createFileMobProperties(loc, pList);
        createFileMobStatus(loc, resolutionList, pList);

        pList.put(AvPropertyKeys.FILEMOBAFFINITYDIRECT, m.getMobID().toAAFIDString());

        LOG.log(Level.FINE, "createFileMob::setProperties(" + pList.size() + ')');

        return new FileMobInfoSet(loc.getOutputIDString(), pList);
    }

    /**
     * Calculates the properties for a particular master mob and all of its associated file mobs.  A List of FileMobInfoSet objects
     * representing the properties of all of the file mobs is set as part of the master mob info.  The result is a MasterMobInfoSet
     * object with all of the the master mob and file mob properties.
     *
     * @param handler response handler for the current command
     * @param id temporary mob ID for the node
     * @param m handle to the mob information retrieved from the local XML.
     * @param mmobInfo information about the mob retrieved from the server
     * @param setFMOBInfoList collects the FileMobInfoSet objects that will be updated by {@code SetFileMobInfoBulkCommand}
     * @param tempFMOBIDList a list to collect the temporary file mob ids that are used to identify the file mobs in the XML input file
     * @param notInUseList a list of IDs that were reference mobs in the old revision of the mob but not to be kept in the new version of the mob; used to update their InUse flag if the server does not handle it
     * @return the MasterMobInfoSet for creating or updating the mob
     * @throws CommandFailedException Thrown if an unrecoverable error occurs with the command.
     * @throws OperationVetoException Thrown if the command cannot execute due to edit restrictions on the folder set through the API.
     * @see MasterMobInfoSet
     * @see FileMobInfoSet
     */
    private MasterMobInfoSet calculateMob(final ResponseHandler handler,
                                          final String id,
                                          final mob m,
                                          final MasterMobInfoBulkResultGet.MasterMobInfoResultGet mmobInfo,
                                          final List<FileMobInfoSet> setFMOBInfoList,
                                          final List<String> tempFMOBIDList,
                                          final List<String> notInUseList)
            throws CommandFailedException, OperationVetoException
    {
        // Order matters: calculateMobProperties creates the property list that calculateFileMobs
        // later extends with workspaces and resolution. tempFMOBIDList must be an ArrayList
        // because of the cast below; importBinaryFile passes one.
        if (m == null)
        {
            final String errorStr =
                    InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
            LOG.log(Level.SEVERE, errorStr);
            throw new CommandFailedException(errorStr);
        }
        final MasterMobInfoSet setMMOBInfo = calculateMobProperties(handler, id, m, mmobInfo);
        updateMobRelatives(mmobInfo, m, setMMOBInfo, notInUseList);
        setFMOBInfoList.addAll(calculateFileMobs(m, mmobInfo, setMMOBInfo, (ArrayList)tempFMOBIDList));
        return setMMOBInfo;
    }

    /**
     * One lookup per id, addressed to the container folder; duplicate ids stay as separate
     * entries.
     */
    private List<MasterMobInfoGet> getMasterMobForInUseFlagUpdate(final List<String> notInUseList)
    {
        final List<MasterMobInfoGet> mmobInfoGetList = new ArrayList<MasterMobInfoGet>();
        for (String id : notInUseList)
        {
            mmobInfoGetList.add(new MasterMobInfoGet(getContainerNode(), id));
        }
        return mmobInfoGetList;
    }

    /**
     * Only link-node parents are needed here, to find a folder through which the InUse flag can be
     * cleared.
     */
    private Map<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> performBulkGetMasterMobForInUseFlagUpdate(final ResponseHandler handler,
            final List<MasterMobInfoGet> mmobInfoGetList)
            throws OperationVetoException, CommandFailedException
    {
        final GetMasterMobInfoBulkCommand cmd = GetMasterMobInfoBulkCommand.create(mmobInfoGetList);
        cmd.setLinkNodeProperties(ReferencedMMOBPropertyList);
        cmd.setDoGetLinkNodeParents(true);

        LOG.log(Level.FINE, "Calling GetMasterMobInfoBulkCommand with mmobInfoGetList=," + mmobInfoGetList.size());
        return cmd.executeGetMasterMobInfoBulk(handler, getProjectNode()).getMasterMobInfos();
    }

    /**
     * Returns the first link-node parent in the order the server gave them, or null when the mob
     * has none.
     */
    private static FolderNode getFirstParentNodeForInUseFlagUpdate(final MasterMobInfoBulkResultGet.MasterMobInfoResultGet mmobResult)
    {
        final Enumeration<DbNode> linkNodeParentFolders = Collections.enumeration(mmobResult.getLinkNodeParents());
        if (linkNodeParentFolders.hasMoreElements())
        {
            return (FolderNode)linkNodeParentFolders.nextElement();
        }
        else
        {
            return null;
        }
    }

    /**
     * For each looked-up mob that still has a parent folder, adds an update in that folder setting
     * IN_USE to false and repeating the node's current MIME type; mobs with no parent folder get
     * no update. The updates join the list of parsed mob updates, so they go out in the same bulk
     * set.
     */
    private static void ConvertGetToSetMasterMobs(final List<MasterMobInfoGet> mmobInfoGetList,
                                                  final Map<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> mmobInfoGetResultMap,
                                                  final List<MasterMobInfoSet> setMMOBInfoList)
            throws CommandFailedException
    {
        for (MasterMobInfoGet infoGet : mmobInfoGetList)
        {
            final String mobid = infoGet.getMobId();
            final MasterMobInfoBulkResultGet.MasterMobInfoResultGet mmobResult = mmobInfoGetResultMap.get(mobid);

            final FolderNode firstParentNode = getFirstParentNodeForInUseFlagUpdate(mmobResult);
            if (firstParentNode != null)
            {
                final DbNode targetNode = mmobResult.getTargetNode();
                // Clear the in-use flag, keeping the existing mime type
                final MasterMobInfoSet mobInfoSet = new MasterMobInfoSet(firstParentNode, mobid,
                        targetNode.properties().getString(PropertyKey.MIMETYPE_FORWARD, ""));
                final PropertyList pList = new PropertyList();
                pList.put(AvPropertyKeys.IN_USE, false);
                mobInfoSet.setPropertyUpdateList(pList);
                setMMOBInfoList.add(mobInfoSet);
            }
        }
    }

    /**
     * Skips the server round trip when no dependency was dropped.
     */
    private void updateInUseFlagForUnusedMobs(final ResponseHandler handler,
                                              final List<String> notInUseList,
                                              final List<MasterMobInfoSet> setMMOBInfoList)
            throws CommandFailedException, OperationVetoException
    {
        final List<MasterMobInfoGet> mmobInfoGetList = getMasterMobForInUseFlagUpdate(notInUseList);
        if (!mmobInfoGetList.isEmpty())
        {
            final Map<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> mmobInfoGetResultMap =
                    performBulkGetMasterMobForInUseFlagUpdate(handler, mmobInfoGetList);
            ConvertGetToSetMasterMobs(mmobInfoGetList, mmobInfoGetResultMap, setMMOBInfoList);
        }
    }

    /**
     * Builds the master mob update for each parsed mob in input order, collecting file mob updates
     * and their temporary ids along the way; the InUse clear-ups are appended after all parsed
     * mobs.
     */
    private void calculateMobs(final ResponseHandler handler,
                               final FolderNode folderNode,
                               final List<mob> mobList,
                               final Map<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> mmobNodeMap,
                               final List<MasterMobInfoSet> setMMOBInfoList,
                               final List<FileMobInfoSet> setFMOBInfoList,
                               final List<String> tempFMOBIDList)
            throws CommandFailedException, OperationVetoException
    {
        LOG.log(Level.FINE, "AvCheckin::calculateMobs(" + folderNode + ',' + mobList.size() + ')');

        final long start = System.currentTimeMillis();

        final List<String> notInUseList = new ArrayList<String>();

        for (mob m : mobList)
        {
            final String id = m.getID().toAAFIDString();
            final MasterMobInfoBulkResultGet.MasterMobInfoResultGet mmobInfo = mmobNodeMap.get(id);
            final MasterMobInfoSet setMMOBInfo = calculateMob(handler,
                    id, m, mmobInfo, setFMOBInfoList, tempFMOBIDList, notInUseList);
            setMMOBInfoList.add(setMMOBInfo);
        }

        if (!bServerUpdatesInUseFlag)
        {
            updateInUseFlagForUnusedMobs(handler, notInUseList, setMMOBInfoList);
        }

        final long stop = System.currentTimeMillis();
        calculateAssetTiming = stop - start;
        logTiming("calculateAsset", calculateAssetTiming);
    }

    /**
     * Invokes a {@code SetFileMobInfoBulkCommand} with the given list and returns its file mob results.
     * {@link #postProcessingFMOB(net.lorrerel.JXDK.ResponseHandler, java.util.ArrayList, java.util.Map, java.util.ArrayList)} follows this call.
     *
     * @param handler response handler of the command
     * @param fmobList list of file mob infos used to create or update the file mobs
     * @return the result map from the {@code SetFileMobInfoBulkCommand}.
     * @throws CommandFailedException Thrown if an unrecoverable error occurs with the command.
     * @throws OperationVetoException Thrown if the command cannot execute due to edit restrictions on the folder set through the API.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    protected Map callSetFileMobInfoBulk(final ResponseHandler handler, final ArrayList fmobList)
            throws CommandFailedException, OperationVetoException
    {
        LOG.log(Level.FINE, "AvCheckin::callSetFileMobInfoBulk(" + fmobList.size() + ')');

        final SetFileMobInfoBulkCommand command = SetFileMobInfoBulkCommand.create(fmobList);
        final FileMobInfoBulkResultSet result = command.executeSetFileMobInfoBulk(handler, getProjectNode());

        return result.getFileMobSetInfoResults();
    }

    /**
     * Invokes a {@code GetFileMobInfoBulkCommand} with the given list and returns the retrieved file mob infos.
     *
     * @param handler response handler of the command
     * @param fmobList list of file mob infos to look up
     * @param pList property names to retrieve for the file mobs
     * @return the file mob infos keyed by mob id.
     * @throws CommandFailedException Thrown if an unrecoverable error occurs with the command.
     * @throws OperationVetoException Thrown if the command cannot execute due to edit restrictions on the folder set through the API.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    protected Map callGetFileMobInfoBulk(final ResponseHandler handler, final ArrayList fmobList, final PropertyList pList)
            throws CommandFailedException, OperationVetoException
    {
        LOG.log(Level.FINE, "AvCheckin::callGetFileMobInfoBulk(" + fmobList.size() + ')');

        final GetFileMobInfoBulkCommand command = GetFileMobInfoBulkCommand.create(fmobList, pList.keySet());
        final FileMobInfoBulkResultGet result = command.executeGetFileMobInfoBulkCommand(handler, getProjectNode());
        return result.getFileMobInfos();
    }

    /**
     * Looks up the file mobs by their temporary ids; those that already exist on the server have
     * the affinity property removed from their update, so only new file mobs receive it.
     */
    private void preProcessingFMOB(final ResponseHandler handler, final List<String> tempFMOBIDList,
                                   final List<FileMobInfoSet> fmobInfolist)
            throws CommandFailedException, OperationVetoException
    {
        LOG.log(Level.FINE, "AvCheckin::preProcessingFMOB(" + tempFMOBIDList.size() + ')');

        final List<FileMobInfo> fmobList = new ArrayList<FileMobInfo>();
        for (String fmobid : tempFMOBIDList)
        {
            fmobList.add(new FileMobInfo(fmobid));
        }
        final Map<String, FileMobInfoBulkResultGet.FileMobInfoResultGet> filemobMap =
                callGetFileMobInfoBulk(handler, (ArrayList)fmobList, FMOBBinaryPropertyList);

        // existing file mobs keep their affinity
        for (FileMobInfoSet element : fmobInfolist)
        {
            final FileMobInfoBulkResultGet.FileMobInfoResultGet fileMobInfo = filemobMap.get(element.getMobId());

            if (fileMobInfo != null && fileMobInfo.getNode() != null) // Existing File Mob
            {
                final PropertyList plist = element.getProperties();
                if (plist != null)
                {
                    plist.remove(AvPropertyKeys.FILEMOBAFFINITYDIRECT);
                }
            }
        }
    }

    /**
     * Sends all master mob updates in one bulk call and returns the per-mob results, which callers
     * look up by AAF id string.
     */
    private Map<String, MasterMobInfoBulkResultSet.MasterMobInfoResultSet> callSetMasterMobInfoBulk(final ResponseHandler handler,
                                                                                 final List<MasterMobInfoSet> mmobList)
            throws CommandFailedException, OperationVetoException
    {
        LOG.log(Level.FINE, "AvCheckin::callSetMasterMobInfoBulk(" + mmobList.size() + ')');

        final SetMasterMobInfoBulkCommand setMMOBCmd = SetMasterMobInfoBulkCommand.create(mmobList);
        final MasterMobInfoBulkResultSet setMMOBResult = setMMOBCmd.executeSetMasterMobInfoBulk(handler, getProjectNode());
        return setMMOBResult.getResults();
    }

    /**
     * Contains code that executes after {@code SetFileMobInfoBulkCommand} returns.
     *
     * @param handler
     * @param fmobList
     * @param setFMOBBulkResultMap
     * @param requiredBinaryNodeList
     * @throws CommandFailedException
     */
    @SuppressWarnings({"UnusedDeclaration"})
    protected void postProcessingFMOB(final ResponseHandler handler,
                                      final ArrayList fmobList,
                                      final Map setFMOBBulkResultMap,
                                      final ArrayList requiredBinaryNodeList)
            throws CommandFailedException
    {
    }

    /**
     * Runs pre-processing, the bulk set and the subclass hook in that order. It is called before
     * writeMMOBInfoList, so requiredBinaryNodeList is still empty when the hook sees it; anything
     * the hook adds is cloned together with the master mob nodes.
     */
    private void writeFMOBInfoList(final ResponseHandler handler,
                                   final List<FileMobInfoSet> fmobList,
                                   final List<String> tempFMOBIDList,
                                   final List<Node> requiredBinaryNodeList)
            throws CommandFailedException, OperationVetoException
    {
        LOG.log(Level.FINE, "AvCheckin::writeFMOBInfoList(" + fmobList.size() + ')');

        preProcessingFMOB(handler, tempFMOBIDList, fmobList);

        // Call the set file mob bulk command
        final Map setFMOBBulkResultMap = callSetFileMobInfoBulk(handler, (ArrayList)fmobList);

        postProcessingFMOB(handler, (ArrayList)fmobList, setFMOBBulkResultMap, (ArrayList)requiredBinaryNodeList);
    }

    /**
     * True only for the "1" flag that calculateFileMobs sets when a mob has both a video and a
     * non-video proxy locator.
     */
    private static boolean IsIPVResolution(final mob m)
    {
        final String s = (String)m.getSysAttr("isIPVResolution");
        return s != null && "1".equalsIgnoreCase(s);
    }

    /**
     * Writes all master mob updates, then decides per mob how its binary is set. Rendered effects
     * get none. Primary mobs have the binary set directly from the mob's "fn" file when metadata
     * updates are allowed, and always get the headframe call. Non-primary mobs with updates
     * allowed queue a node for cloning when they are new, or when the existing node is incomplete
     * and not IPV; complete or IPV nodes keep their binary.
     */
    private Map<String, MasterMobInfoBulkResultSet.MasterMobInfoResultSet> writeMMOBInfoList(final ResponseHandler handler,
                                                                           final List<MasterMobInfoSet> mmobSetList,
                                                                           final List<mob> mobList,
                                                                           final List<Node> requiredBinaryNodeList,
                                                                           final Map<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> mmobInfoMap)
            throws CommandFailedException, OperationVetoException
    {
        LOG.log(Level.FINE, "AvCheckin::writeMMOBInfoList(" + mmobSetList.size() + ')');

        final Map<String, MasterMobInfoBulkResultSet.MasterMobInfoResultSet> setMMOBNodeMap = callSetMasterMobInfoBulk(handler, mmobSetList);

        for (mob m : mobList)
        {
            final String id = m.getID().toAAFIDString();
            final String primary = (String) m.getInternalAttr("primary");

            final MasterMobInfoBulkResultSet.MasterMobInfoResultSet mmobInfoSet = setMMOBNodeMap.get(id);
            if (mmobInfoSet == null)
            {
                // Every parsed mob must appear in the set result; a missing id fails the import
                // and rolls the transaction back.
                throw new CommandFailedException("Mob not found after MasterMobInfoBulkResultSet id =" + id);
            }

            final FileNode mmobNode = (FileNode) mmobInfoSet.getReturnNode();
            final String mobType = (String) m.getSysAttr("type");

            if (!mobType.equals("renderedeffect")) // rendered effects get no binary
            {
                if (primary.equals("1"))
                {
                    // When updates are blocked the primary mob keeps its binary, but setHeadframe
                    // still runs.
                    if (IsMetadataUpdateAllowed(m))
                    {
                        setBinary(mmobNode, (String) m.getInternalAttr("fn"));
                    }

                    setHeadframe(mmobNode);
                }
                else
                {
                    if (IsMetadataUpdateAllowed(m))
                    {
                        final MasterMobInfoBulkResultGet.MasterMobInfoResultGet mmobInfo = mmobInfoMap.get(id);
                        final DbNode mmobNodeFromGet = mmobInfo.getTargetNode();
                        if (mmobNodeFromGet != null)
                        {
                            final PropertyList targetNodePropertyList = mmobInfo.getTargetNodePropertyList();
                            targetNodePropertyList.getString(AvPropertyKeys.AAFBINARY_FORWARD_TO_TARGET, "");
                            if (!isMobComplete(targetNodePropertyList))
                            {
                                LOG.log(Level.FINE, "AvCheckin::writeMMOBInfoList Mob incomplete");
                                if (!IsIPVResolution(m))
                                {
                                    LOG.log(Level.FINE, "AvCheckin::writeMMOBInfoList Mob incomplete and is not IPV, override aaf binary");
                                    requiredBinaryNodeList.add(mmobNodeFromGet);
                                }
                                else
                                {
                                    LOG.log(Level.FINE, "AvCheckin::writeMMOBInfoList Mob incomplete and is IPV, do not override aaf binary");
                                }
                            } else {
                                LOG.log(Level.FINE, "AvCheckin::writeMMOBInfoList Mob complete, do not override aaf binary");
                            }
                        }
                        else
                        {
                            // Node did not exist in the backend before; its binary has to be set.
                            LOG.log(Level.FINE, "AvCheckin::writeMMOBInfoList overriding aaf binary because node is null");
                            requiredBinaryNodeList.add(mmobNode);
                        }
                    }
                }
            }
        }

        return setMMOBNodeMap;
    }

    /**
     * File mobs are written first, then master mobs, and the nodes both steps collected are cloned
     * from the input file in one call at the end. All three steps run inside importBinaryFile's
     * transaction, so a clone failure undoes the writes.
     */
    private Map<String, MasterMobInfoBulkResultSet.MasterMobInfoResultSet> writeAllMobInfoList(final ResponseHandler handler,
                                                                             final List<MasterMobInfoSet> mmobSetList,
                                                                             final List<FileMobInfoSet> fmobList,
                                                                             final List<mob> mobList,
                                                                             final List<String> tempFMOBIDList,
                                                                             final Map<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> mmobInfoMap)
            throws CommandFailedException, OperationVetoException
    {
        LOG.log(Level.FINE, "AvCheckin::writeMobInfoList(" + mmobSetList.size() + "," + fmobList.size() + ')');

        final long start = System.currentTimeMillis();

        final List<Node> requiredBinaryNodeList = new ArrayList<Node>();
        writeFMOBInfoList(handler, fmobList, tempFMOBIDList, requiredBinaryNodeList);

        final Map<String, MasterMobInfoBulkResultSet.MasterMobInfoResultSet> resultMap = writeMMOBInfoList(handler, mmobSetList, mobList,
                requiredBinaryNodeList, mmobInfoMap);

        // set the binaries of all collected nodes with one clone call
        if (!retrieveAndSetMobBinaries(requiredBinaryNodeList, temporaryFiles))
        {
            throw new CommandFailedException("Cloning the mob binaries from the input file failed");
        }

        final long stop = System.currentTimeMillis();
        createAssetTiming = stop - start;

        logTiming("createAsset", createAssetTiming);

        return resultMap;
    }

    /**
     * Allows subclasses to override the return value of the checkin.
     *
     * @param mobList List of top level mobs being sent for checkin
     * @param setMMOBNodeMap result map from the master mob set operation
     * @return The node of the first mob, or null if there are no mobs
     * @throws CommandFailedException Thrown if an unrecoverable error occurs with the command.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    protected Object handleReturnValues(final ArrayList mobList, final Map setMMOBNodeMap)
            throws CommandFailedException
    {

        // Returns the node created or updated for the first parsed mob, or null for an empty list;
        // the result map must contain that mob's id.
        if (mobList.isEmpty())
        {
            return null;
        }

        final mob m = (mob) mobList.get(0);
        final String id = m.getID().toAAFIDString();

        final MasterMobInfoBulkResultSet.MasterMobInfoResultSet mmobInfoSet = (MasterMobInfoBulkResultSet.MasterMobInfoResultSet) setMMOBNodeMap.get(id);
        return mmobInfoSet.getReturnNode();
    }

    /**
     * Parses the XML file and creates the mob to filename mapping.
     *
     * @param fileName Name of the input XML data file.
     * @return the list of mobs retrieved from the input XML data file.
     */
    protected ArrayList parseXML(String fileName) throws CommandFailedException
    {
        // The helper receives the project node, the shared extractor and this command; the parse
        // time it measured is stored for the timing log.
        final XMLMobParsingHelper xmlHelper = new XMLMobParsingHelper(getProjectNode(), mappedFile, this);

        if (decoder != null)
        {
            xmlHelper.setDecoder(decoder);
        }

        ArrayList aList = xmlHelper.parse(fileName);
        retrieveXMLTiming = xmlHelper.getRetrieveXMLTiming();
        return aList;
    }

    /**
     * Parses the XML file and writes the mobs it contains into the container folder within a transaction.
     *
     * @param handler response handler of the command
     * @param fileName Name of the input XML data file.
     * @return the value returned by {@link #handleReturnValues(java.util.ArrayList, java.util.Map)}
     */
    @SuppressWarnings({"MethodWithTooManyParameters"})
    protected Object importBinaryFile(final ResponseHandler handler, String fileName)
            throws CommandFailedException, OperationVetoException
    {
        LOG.log(Level.FINE, "AvCheckinCmd::Importing AAF Binary File: " + fileName);
        final List<String> tempFMOBIDList = new ArrayList<String>();

        // Parsing happens before the try block, so a parse failure propagates without the rollback
        // handling below.
        final List<mob> mobList = parseXML(fileName);
        final FolderNode folderNode =
                getContainerNode(); // read after parseXML, which subclasses may override

        final long s = System.currentTimeMillis();
        // Reports 50 percent progress and counts the time spent in the handler.
        handler.fireOperationProgressEvent(folderNode, getClass().getName(), 50);
        final long st = System.currentTimeMillis();
        responseHandlerTiming += st - s;

        // Rollback if anything breaks
        try {
            // Reset per import, so a node left from an earlier run is never checked in or undone
            // here.
            nodeNeedsToBeVersioned = null;
            // Loaded fresh from the project node for each import; a missing property passes null.
            ssServerResolutionList = new PipeDelimitedString(
                    getProjectNode().properties().getString(AvPropertyKeys.RESOLUTIONLIST, null));

            // Everything from here to endTransaction runs in one folder transaction.
            // CommandFailedException, OperationVetoException and runtime exceptions trigger the
            // rollback below.
            folderNode.beginTransaction(handler);

            // Fetched first because both MediaStatusUtil and calculateMobs need the server's view
            // of each mob.
            final Map<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> mmobInfoMap = retrieveMobInfoList(handler, mobList);
            final List<MasterMobInfoSet> setMMOBInfoList = new ArrayList<MasterMobInfoSet>();
            final List<FileMobInfoSet> setFMOBInfoList = new ArrayList<FileMobInfoSet>();

            final MediaStatusUtil ms = new MediaStatusUtil();
            // Runs on the parsed mobs and the fetched infos before any properties are calculated.
            ms.computeMediaStatus((ArrayList) mobList, mmobInfoMap);

            // Capabilities are read before calculateMobs because updateMobRelatives and the InUse
            // logic branch on them; addReferencedMobInfos gets a fresh list only when the command
            // exists.
            bServerUpdatesInUseFlag =
                    getProjectNode().getConnection().getServerInfo().getCapabilities().contains(CapabilityType.IN_USE_FLAG_UPDATES);
            bServerHasAddRefMobsCmd =
                    getProjectNode().getConnection().getServerInfo().getCapabilities().contains(CapabilityType.ADD_REFERENCED_MOBS_COMMAND);
            if (bServerHasAddRefMobsCmd)
            {
                addReferencedMobInfos = new ArrayList<AddReferencedMobsCommand.AddReferenceMobInfo>();
            }

            // Calculation builds the update lists; besides that, CreateVersionIfNeeded may already
            // check out a sequence here. The server writes start in writeAllMobInfoList.
            calculateMobs(handler, folderNode, mobList, mmobInfoMap, setMMOBInfoList, setFMOBInfoList, tempFMOBIDList);

            final Map<String, MasterMobInfoBulkResultSet.MasterMobInfoResultSet> setMMOBInfoMap =
                    writeAllMobInfoList(handler, setMMOBInfoList,
                            setFMOBInfoList, mobList, tempFMOBIDList, mmobInfoMap);
            updateReferencedMobs(handler, mobList);
            // Written only when isChanged is set; a failed write is logged and ignored inside
            // updateResolutionList.
            if (ssServerResolutionList.isChanged)
            {
                updateResolutionList();
            }

            // check in the sequence to create a new version
            if (nodeNeedsToBeVersioned != null)
            {
                // Checks in the checked-out sequence after every write, with
                // CreateVersionPolicy.ALWAYS so a new version is always made; sequenceLock "T"
                // keeps it checked out afterwards.
                final CheckInCommand ciP = CheckInCommand.create();

                if (sequenceLock.equals("T"))
                {
                    ciP.setKeepCheckedOut(true);
                    LOG.log(Level.FINE, "AvCheckinCmd::ciP.setKeepCheckedOut(true);");
                }
                else
                {
                    ciP.setKeepCheckedOut(false);
                    LOG.log(Level.FINE, "AvCheckinCmd::ciP.setKeepCheckedOut(false);");
                }

                ciP.setCreateVersionPolicy(CreateVersionPolicy.ALWAYS);
                LOG.log(Level.FINE, "AvCheckinCmd::ciP.setCreateVersionPolicy(CreateVersionPolicy.ALWAYS);");
                LOG.log(Level.FINE, "AvCheckinCmd::ciP.executeCheckIn(" + handler + ", " + nodeNeedsToBeVersioned + ')');
                ciP.executeCheckIn(handler, nodeNeedsToBeVersioned);
                // Cleared so that a failure after this point does not undo a checkout that this
                // check-in already completed.
                nodeNeedsToBeVersioned = null;
            }

            // The return value is computed before endTransaction, so a failing subclass override
            // still rolls the transaction back.
            final Object result = handleReturnValues((ArrayList)mobList, setMMOBInfoMap);

            folderNode.endTransaction(handler);
            LOG.log(Level.FINE, "AvCheckinCmd::end transaction");

            return result;
        }
        catch (CommandFailedException e)
        {
            // Rollback errors are swallowed so that the original exception is the one rethrown.
            LOG.log(Level.SEVERE, "AvCheckinCmd Rolling back transaction on folderNode=" + folderNode, e);
            try
            {
                folderNode.rollbackTransaction(handler);
            } catch (CommandFailedException e2)
            {
                // ignore
            }
            LOG.log(Level.SEVERE, "AvCheckinCmd Finished rolling back transaction on folderNode=" + folderNode);

            // Undo the checkout
            if (nodeNeedsToBeVersioned != null)
            {
                // A sequence checked out in this run but not yet checked in is released again.
                LOG.log(Level.SEVERE, "AvCheckinCmd Undoing checkout on node=" + nodeNeedsToBeVersioned);
                UndoCheckOutCommand cmd = UndoCheckOutCommand.create();
                cmd.execute(handler, nodeNeedsToBeVersioned);
                LOG.log(Level.SEVERE, "AvCheckinCmd Finished undoing checkout on node=" + nodeNeedsToBeVersioned);
            }

            throw e;
        }
        catch (OperationVetoException | RuntimeException e)
        {
            // Same rollback and checkout undo as above for vetoes and unchecked exceptions, which
            // are rethrown unchanged.
            LOG.log(Level.SEVERE, "AvCheckinCmd Rolling back transaction on folderNode=" + folderNode, e);
            try
            {
                folderNode.rollbackTransaction(handler);
            } catch (CommandFailedException e2)
            {
                // ignore
            }
            LOG.log(Level.SEVERE, "AvCheckinCmd Finished rolling back transaction on folderNode=" + folderNode);

            // Undo the checkout
            if (nodeNeedsToBeVersioned != null)
            {
                LOG.log(Level.SEVERE, "AvCheckinCmd Undoing checkout on node=" + nodeNeedsToBeVersioned);
                UndoCheckOutCommand cmd = UndoCheckOutCommand.create();
                cmd.execute(handler, nodeNeedsToBeVersioned);
                LOG.log(Level.SEVERE, "AvCheckinCmd Finished undoing checkout on node=" + nodeNeedsToBeVersioned);
            }

            throw e;
        }
    }

    /**
     * Writes the project's resolution list property; a failure is logged at FINE and does not fail
     * the checkin.
     */
    @Deprecated
    private
    void updateResolutionList()
    {
        try
        {
            getProjectNode().properties().set(AvPropertyKeys.RESOLUTIONLIST, ssServerResolutionList.toString());
        }
        catch (CommandFailedException e)
        {
            LOG.log(Level.FINE, "Failed to update the resolution list. Ignored because the property is only updated for legacy clients anyway.", e);
        }
    }

    /**
     * Anything other than the exact string "F" counts as allowed, including a missing attribute;
     * calculateMetadataUpdateAllowed normally stores "T" or "F" first.
     */
    private static boolean IsMetadataUpdateAllowed(final mob m) throws CommandFailedException
    {
        return !"F".equals(m.getAttribute('I',
                "metaDataUpdateAllowed"));
    }

    /**
     * Sets the AAF binary of the given node from the given file.
     * Does nothing if no file is given.
     *
     * @param node Output node to update
     * @param binaryFileFileName input binary file name.
     */
    protected void setBinary(final FileNode node, final String binaryFileFileName) throws CommandFailedException
    {
        // A null file name leaves the binary untouched. The ZipOutputStream name given here pairs
        // with the ZipInputStream decompression class collected for mobs that are not rendered
        // effects. SetAAFTiming keeps only the last call's duration.
        if (binaryFileFileName != null)
        {
            final File binaryFile = new File(binaryFileFileName);
            final long start = System.currentTimeMillis();
            setAAFBinary(node, binaryFile, ZipOutputStream.class.getName());
            final long stop = System.currentTimeMillis();
            SetAAFTiming = stop - start;
            logTiming("SetAAF Binary", SetAAFTiming);
        }
        else
        {
            LOG.log(Level.FINE, "binary is not overridden");
        }
    }

    /**
     * Writes the headframe file as a streamed property when one was given; the same file goes to
     * every primary mob node written in the run.
     */
    protected void setHeadframe(final FileNode node) throws CommandFailedException
    {
        if (headframeFile != null)
        {
            final File hFile = new File(headframeFile);
            final long start = System.currentTimeMillis();
            setStreamedProperty(node, hFile, AvPropertyKeys.HEADFRAME_FORWARD_TO_TARGET);
            final long stop = System.currentTimeMillis();
            setHeadframeTiming = stop - start;
            logTiming("Set headframe", setHeadframeTiming);
        }
    }

    /**
     * Maps the XML "type" attribute to a MIME type constant. Example: "clip" gives
     * AB_PROPERTY_MIME_TYPE_MASTERCLIP. An unknown type is logged as SEVERE and mapped to the
     * unknown constant rather than failing; a null type throws NullPointerException.
     */
    private static String getMIMEType(final String type)
    {
        String mimeType;

        if (type.equals("renderedeffect"))
        {
            mimeType = AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT;
        }
        else
        {
            if (type.equals("clip"))
            {
                mimeType = AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP;
            }
            else
            {
                if (type.equals("sequence"))
                {
                    mimeType = AvConstants.AB_PROPERTY_MIME_TYPE_SEQUENCE;
                }
                else
                {
                    if (type.equals("subclip"))
                    {
                        mimeType = AvConstants.AB_PROPERTY_MIME_TYPE_SUBCLIP;
                    }
                    else
                    {
                        if (type.equals("effect"))
                        {
                            mimeType = AvConstants.AB_PROPERTY_MIME_TYPE_EFFECT;
                        }
                        else
                        {
                            if (type.equals("group"))
                            {
                                mimeType = AvConstants.AB_PROPERTY_MIME_TYPE_GROUP;
                            }
                            else
                            {
                                if (type.equals("motioneffect"))
                                {
                                    mimeType = AvConstants.AB_PROPERTY_MIME_TYPE_MOTIONEFFECT;
                                }
                                else
                                {
                                    if (type.equals(mob.StereoscopicMasterClip))
                                    {
                                        mimeType = AvConstants.AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_MASTERCLIP;
                                    }
                                    else
                                    {
                                        if (type.equals(mob.StereoscopicSubClip))
                                        {
                                            mimeType = AvConstants.AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_SUBCLIP;
                                        }
                                        else
                                        {
                                            mimeType = AvConstants.AB_PROPERTY_MIME_TYPE_UNKNOWN;
                                            LOG.log(Level.SEVERE, "MobType is unknown");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        LOG.log(Level.FINE, new StringBuilder().append("Collecting System Property(").append(PropertyKey.MIMETYPE_INHERIT.getPropertyName()).append(", ").
                append(mimeType).append(')').toString());
        return mimeType;
    }

    /*
     * Return true only is:
     * a) the property has been found in the system properties list,
     * and
     * b) the property is marked as editable
     *
     */
    private static boolean isPropertyEditable(final String name, final List<AvSystemProperty> sysPropList)
    {
        // For example, name "Video" is looked up as "com.dratetro.workgroup.Property.System.Video".
        final String fullName = "com.dratetro.workgroup.Property.System." + name;

        // The first entry with the matching full key decides; a name missing from the list counts
        // as not editable, so createSystemProperties always writes it.
        for (AvSystemProperty p : sysPropList)
        {
            if (p.getKey().equals(fullName))
            {
                // Found in the sysPropList; Check if it is writable
                return p.getWritable();
            }
        }

        // Did not find in the sysPropList; Return false; assume not writable
        return false;
    }

    /*
     * Add the AvPropertyKeys.ORIGINAL_HOST property unless the target node already has one.
     * The value is the local host name.
     *
     * @param targetNodePropertyList
     * @param pList
     * @throws CommandFailedException
     */
    private static void addLocalMachineName(PropertyMap targetNodePropertyList, PropertyMap pList) throws CommandFailedException
    {
        // An existing non-empty original host is kept and nothing is put; otherwise the local host
        // name is written in upper case. Example: "edit-pc" becomes "EDIT-PC", and an unresolvable
        // host gives "unknownHost".
        String machineName = "";
        if (targetNodePropertyList != null)
        {
            machineName = targetNodePropertyList.getString(AvPropertyKeys.ORIGINAL_HOST, "");
        }

        if ("".equals(machineName))
        {
            try
            {
                machineName = InetAddress.getLocalHost().getHostName().toUpperCase();
            } catch (UnknownHostException e)
            {
                machineName = "unknownHost";
            }
            pList.put(AvPropertyKeys.ORIGINAL_HOST, machineName);
        }

        LOG.log(Level.FINE, new StringBuilder().append("Collecting System Property(")
                .append(AvPropertyKeys.ORIGINAL_HOST.getPropertyName()).append(", ").append(machineName).append(')').toString());
    }

    /**
     * Decides once per mob whether its metadata and binary may be overwritten and stores "T" or
     * "F" in the 'I' attribute that IsMetadataUpdateAllowed reads later; an attribute already
     * present is left as is. It runs before the attributes become properties, so the attributes
     * removed here are never sent.
     */
    protected void calculateMetadataUpdateAllowed(final PropertyMap targetNodePropertyList, final mob m)
            throws CommandFailedException
    {
        String result = (String)m.getAttribute('I',
                "metaDataUpdateAllowed");
        if (result == null)
        {
            result = "T";

            if (targetNodePropertyList != null)
            {
                final String inComingMetadataType = (String) m.getSysAttr("binarytype");
                final String existingMetadataType = targetNodePropertyList.getString(AvPropertyKeys.META_DATA_TYPE, "");

                // An OMF checkin onto an AAF node is blocked, and the incoming binarytype is
                // dropped so the stored metadata type is not replaced.
                if (existingMetadataType.length() > 0 && inComingMetadataType != null &&
                        inComingMetadataType.equals("OMF") && existingMetadataType.equals("AAF"))
                {
                    m.removeAttribute('S', "binarytype"); //Do not want to override the original binary type
                    result = "F";  //prevents to override aaf binary and metadata
                }

                // An incoming mob whose _OMM_MOB_COMPLETE is "0" is incomplete; onto a complete
                // node it is blocked and its completeness and duration attributes are dropped so
                // the node keeps its values.
                final boolean inComingEWC = ("0".equals(m.getSysAttr("_OMM_MOB_COMPLETE")));

                if (isMobComplete(targetNodePropertyList) && inComingEWC)
                {
                    // keep the values of the complete mob
                    m.removeAttribute('S', "_OMM_MOB_COMPLETE");
                    m.removeAttribute('S', "_EWC_EXPECTED_DUR");
                    m.removeAttribute('S', "Duration");
                    m.removeAttribute('S', "_EWC_KNOWN_MEDIA_DUR");
                    m.removeAttribute('S', "_QM_TRACK_INFO");
                    m.removeAttribute('S', "_QM_OFFSET_TO_SOURCE");
                    m.removeAttribute('S', "_QM_SOURCE_MOBID");
                    result = "F";  //prevents to override aaf binary and metadata
                }

                // A blocked IPV update only drops the media-related attributes; unlike the two
                // cases above it leaves the result unchanged.
                if (isIPVMetadataBlocked(m, targetNodePropertyList)){
                    // keep the existing media related values
                    m.removeAttribute('S', "AudioFormat");
                    m.removeAttribute('S', "Duration");
                    m.removeAttribute('S', "End");
                    m.removeAttribute('S', "CurrentVideoResolution");
                    m.removeAttribute('S', "MarkIN");
                    m.removeAttribute('S', "MarkOUT");
                    m.removeAttribute('S', "Start");
                }
            }

            // Stored even when it is "T", so later reads see an explicit value instead of a
            // missing attribute.
            m.addAttribute('I', "metaDataUpdateAllowed", result);
        }

        LOG.log(Level.FINE, "AvCheckinCmd::calculateMetadataUpdateAllowed, MetaDataUpdateAllowed=" + result);
    }

    /**
     * Applies only to mobs for which isWANProxy is true: they are blocked unless the node's
     * current video resolution equals the display name of the resolution for VCID 1509 or 1510.
     * targetNodePropertyList must be non-null.
     */
    private static boolean isIPVMetadataBlocked(final mob m, final PropertyMap targetNodePropertyList){
        if (m.isWANProxy())
        {
            String dbResolution = targetNodePropertyList.getString(AvPropertyKeys.CURRENT_VIDEO_RES, "");

            Resolution res1509 = Resolutions.fromVCID(1509);
            Resolution res1510 = Resolutions.fromVCID(1510);
            String vcid1509String = res1509.getDisplayName();
            String vcid1510String = res1510.getDisplayName();

            if (!dbResolution.equals(vcid1509String) && !dbResolution.equals(vcid1510String))
                return true;
            else
                return false;
        }
        else
            return false;
    }

    /**
     * Empty values are put first; a later put for the same key while reading the mob's attributes
     * replaces them, so marks the mob does not carry are written as empty.
     */
    private static
    void prepareCleanupSystemProperties(PropertyMap pList)
    {
        pList.put(AvPropertyKeys.MARK_IN, "");
        pList.put(AvPropertyKeys.MARK_OUT, "");
        pList.put(AvPropertyKeys.IN_OUT, "");
        pList.put(AvPropertyKeys.KN_MARK_IN, "");
        pList.put(AvPropertyKeys.KN_MARK_OUT, "");
    }

    /**
     * Turns the mob's 'S' attributes into system properties and returns the MIME type from its
     * "type" attribute, or null when it has none. Cleanup values and media status go in first so
     * attribute values can replace them; the original host and the sequence type are added last.
     */
    protected String createSystemProperties(mob m, boolean override, PropertyMap targetNodePropertyList, PropertyMap pList)
            throws CommandFailedException
    {
        String mimeType = null;

        final Iterator<Map.Entry<String, Object>> iter = m.attributesIterator('S');
        List<AvSystemProperty> systemPropertyList = AvSystemProperty.getSystemPropertyList();
        String ptSEQU = "";

        prepareCleanupSystemProperties(pList);

        // Read from the mob's internal "_MEDIASTATUS" attribute; when it is absent nothing is
        // added.
        PropertyList mediaStatusList = (PropertyList) m.getInternalAttr("_MEDIASTATUS");
        if (mediaStatusList != null)
        {
            pList.putAll(mediaStatusList);
        }
        

        while (iter.hasNext())
        {
            final Map.Entry<String, Object> et = iter.next();
            final String name = et.getKey();
            final String v = (String) et.getValue();
            LOG.log(Level.FINE, "createSystemProperties n=" + name + ",v=" + v);
            // Names are matched ignoring case for the first three cases and exactly for the rest.
            // Example: "_OMM_MEDIASIZE_KB" becomes a dynamic MediaSize key with the value
            // unchanged, and "binarytype" becomes MetadataType.
            if (name.equalsIgnoreCase("_OMM_MEDIASIZE_KB"))
            {
                pList.put(PropertyKey.get("MediaSize", 16), v);
            }
            else
            {
                if (name.equalsIgnoreCase("binarytype"))
                {
                    AvCommand.collectAlwaysOverrideProperty(pList, "MetadataType", v);
                }
                else
                {
                    if (name.equalsIgnoreCase("CreationDate") || name.equalsIgnoreCase("ModifiedDate"))
                    {
                        // Dates are parsed by AvUtil and stored as Instant values.
                        final Date d = AvUtil.parseDateString(v);
                        AvCommand.collectAlwaysOverrideProperty(pList, name, Instant.valueOf(d));
                    }
                    else
                    {
                        if (name.equals("type"))
                        {
                            mimeType = getMIMEType(v);
                        }
                        else
                        {
                            if (name.equals("avid_sequencetype"))
                            {
                                // save the sequence type for later
                                ptSEQU = v;
                            }
                            else
                            {
                                if (name.equals("Video"))
                                {
                                    LOG.log(Level.FINE, "createSystemProperties Processing Video property");
                                    // Proxy video formats never replace the Video value of an
                                    // existing node, so checking in a proxy keeps the stored
                                    // format; for a new node or a non-proxy format Video is always
                                    // written.
                                    if (isProxyByString(v))
                                    {
                                        LOG.log(Level.FINE, "createSystemProperties isProxyByString is true");
                                        if (targetNodePropertyList == null)
                                        {
                                            AvCommand.collectAlwaysOverrideProperty(pList,
                                                    name, v);
                                        }
                                        else
                                        {
                                            //do not override video
                                            LOG.log(Level.FINE,
                                                    "createSystemProperties does not override video");
                                        }
                                    }
                                    else
                                    {
                                        LOG.log(Level.FINE, "createSystemProperties isProxyByString is false ");
                                        AvCommand.collectAlwaysOverrideProperty(pList, name, v);
                                    }
                                }
                                else
                                {
                                    if (name.equals("AudioFormat"))
                                    {
                                        // Same rule for audio: MPEG1Layer2 is written only for new
                                        // nodes, any other format always.
                                        if (v.equalsIgnoreCase("MPEG1Layer2"))
                                        {
                                            if (targetNodePropertyList == null)
                                            {
                                                AvCommand.collectAlwaysOverrideProperty(pList,
                                                        name, v);
                                            }
                                            else
                                            {
                                                //do not override audio format
                                                LOG.log(Level.FINE,
                                                        "createSystemProperties does not override AudioFormat");
                                            }
                                        }
                                        else
                                        {
                                            LOG.log(Level.FINE, "createSystemProperties AudioFormat MPEG1Layer2 is false ");
                                            AvCommand.collectAlwaysOverrideProperty(pList, name, v);
                                        }
                                    }
                                    else
                                    {
                                        // When called from collectProperties, override is false
                                        // only for existing nodes, and collectProperty then writes
                                        // nothing, so editable properties keep their server values
                                        // while non-editable ones are always refreshed.
                                        if (override)
                                        {
                                            AvCommand.collectAlwaysOverrideProperty(pList, name, v);
                                        }
                                        else
                                        {
                                            if (!isPropertyEditable(name, systemPropertyList))
                                            {
                                                AvCommand.collectAlwaysOverrideProperty(
                                                        pList, name, v);  // This is not editable. Override
                                            }
                                            else
                                            {
                                                final String fullName =
                                                        "com.dratetro.workgroup.Property.System." + name;

                                                // This property is writable. Set only if has not been
                                                // set already, unless to do override
                                                AvCheckinCmd.collectProperty(pList, fullName, v, override,
                                                        targetNodePropertyList);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        addLocalMachineName(targetNodePropertyList, pList);

        // save sequence type - always override
        LOG.log(Level.FINE, "Collecting Property(" + AvPropertyKeys.AVID_SEQU_TYPE.getPropertyName() + ", " + ptSEQU + ") is overwritten");
        // Always written, as "" when the mob has no sequence-type attribute, so a stored value is
        // always replaced.
        pList.put(AvPropertyKeys.AVID_SEQU_TYPE, ptSEQU);

        return mimeType;
    }

    /**
     * Comments and names are written only for new mobs or when overriding. TapeID is never
     * written. Every other 'U' attribute becomes "com.dratetro.workgroup.Property.User." plus its
     * name.
     */
    protected void createUserProperties(mob m, boolean override, PropertyMap targetNodePropertyList, PropertyMap pList)
            throws CommandFailedException
    {
        // Comments, the name and the remaining user attributes all follow isPropertyOverwritable:
        // they are written when override is set or the node is new.
        final Iterator<Map.Entry<String, Object>> iter = m.attributesIterator('U');

        while (iter.hasNext())
        {
            final Map.Entry<String, Object> et = iter.next();
            final String name = et.getKey();
            final String v = (String) et.getValue();

            if (name.equals("Comments"))
            {
                if (isPropertyOverwritable(AvPropertyKeys.COMMENT_FORWARD_TO_TARGET, override, targetNodePropertyList))
                {
                    LOG.log(Level.FINE, "Setting User Property(" + AvConstants.AB_PROPERTY_COMMENT + ", " + v + ')');
                    pList.put(AvPropertyKeys.COMMENT_FORWARD_TO_TARGET, v);
                }
                else
                {
                    LOG.log(Level.FINE, "Ignoring User Property(" + AvConstants.AB_PROPERTY_COMMENT + ", " + v + ')');
                }
            }
            else
            {
                if (name.equalsIgnoreCase("name"))
                {
                    if (isPropertyOverwritable(PropertyKey.DISPLAY_NAME_FORWARD, override, targetNodePropertyList))
                    {
                        LOG.log(Level.FINE, "Collecting User Property(" + PropertyKey.DISPLAY_NAME_FORWARD.getPropertyName() + ", " + v + ')');
                        pList.put(PropertyKey.DISPLAY_NAME_FORWARD, v);
                    }
                    else
                    {
                        LOG.log(Level.FINE, "Ignoring User Property(" + PropertyKey.DISPLAY_NAME_FORWARD.getPropertyName() + ", " + v + ')');
                    }
                }
                else
                {
                    if (name.equalsIgnoreCase("TapeID"))
                    {
                        // TapeID is skipped entirely, whatever override says.
                        continue;
                    }
                    collectProperty(pList, "com.dratetro.workgroup.Property.User." + name, v, override,
                            targetNodePropertyList);
                }
            }
        }
    }

    /**
     * Case-insensitive match against six fixed format names; only these make
     * createSystemProperties keep an existing Video value.
     */
    private static boolean isProxyByString(String videoFormat)
    {
        return (videoFormat.equalsIgnoreCase("MPEG2-MPML") ||
                videoFormat.equalsIgnoreCase("MPEG2-422ML") ||
                videoFormat.equalsIgnoreCase("MPEG2 MPL 352 25i") ||
                videoFormat.equalsIgnoreCase("MPEG2 MPL 352 30i") ||
                videoFormat.equalsIgnoreCase("MPEG-4 525") ||
                videoFormat.equalsIgnoreCase("MPEG-4 625"));

    }

    /**
     * Compares the mob's frame locators with the anonymous properties fetched for the node and
     * replaces the set's add, update and remove lists with the result. mmobInfo must be non-null;
     * subclasses may override this callback.
     */
    protected void handleFrameLocator(mob m, MasterMobInfoBulkResultGet.MasterMobInfoResultGet mmobInfo, MasterMobInfoSet mmobInfoSet)
            throws CommandFailedException, OperationVetoException
    {
        FrameLocatorMatcher matcher = new FrameLocatorMatcher();
        FrameLocatorMatcher.Result result = matcher.matchAllLocators(m, mmobInfo.getAnonymousProps());
        mmobInfoSet.setAnonymousPropertyAddList(result.addList);
        mmobInfoSet.setAnonymousPropertyUpdateList(result.updateList);
        mmobInfoSet.setAnonymousPropertyRemoveList(result.removeList);
    }

    /**
     * Matches restrictions under the current user's name and appends the resulting changes to the
     * lists handleFrameLocator set, so it must run after it.
     */
    private void handleRestriction(mob m, MasterMobInfoBulkResultGet.MasterMobInfoResultGet mmobInfo, MasterMobInfoSet mmobInfoSet)
            throws CommandFailedException, OperationVetoException
    {
        String userName = getProjectNode().getAuthentification().getUserName();
        RestrictionMatcher matcher = new RestrictionMatcher(userName).removeRestrictionsWithoutUID(false);
        RestrictionMatcher.Result result = matcher.matchAllRestrictions(m, mmobInfo.getAnonymousProps());

        mmobInfoSet.addAnonymousPropertyAddList(result.addList);
        mmobInfoSet.addAnonymousPropertyUpdateList(result.updateList);
        mmobInfoSet.addAnonymousPropertyRemoveList(result.removeList);
    }

    /**
     * Re-creates frame locators from the xml file: removes all existing ones and adds those of the mob.
     *
     * @param m
     * @param mmobInfo
     * @param mmobInfoSet
     */
    protected void recreateFrameLocator(mob m, MasterMobInfoBulkResultGet.MasterMobInfoResultGet mmobInfo, MasterMobInfoSet mmobInfoSet)
            throws CommandFailedException, OperationVetoException
    {
        // Removes every anonymous property fetched for the node and adds one per positioned
        // comment, keyed from 1 with second argument 0. Example: three comments give keys 1, 2 and
        // 3.
        LOG.log(Level.FINE, "AvCheckinCmd::recreateFrameLocator");

        AnonymousPropertyList addList = new AnonymousPropertyList();
        AnonymousPropertyList removeList = mmobInfo.getAnonymousProps();

        List<FrameLocator> newList = m.getPositionedCommentList();
        for (int i = 0; i < newList.size(); i++)
        {
            final FrameLocator flInMob = newList.get(i);
            LOG.log(Level.FINE, "AvCheckinCmd::recreateFrameLocator, adding " + flInMob.toString());
            addList.put(AnonymousPropertyKey.get(i + 1, 0),
                    flInMob.toString());
        }

        LOG.log(Level.FINE, "Adding " + addList.size() + " to " + m.getID().toAAFIDString());
        mmobInfoSet.setAnonymousPropertyAddList(addList);

        LOG.log(Level.FINE, "Removing " + removeList.size() + " from " + m.getID().toAAFIDString());
        mmobInfoSet.setAnonymousPropertyRemoveList(removeList);
    }
    
    /**
     * The result depends only on override and on whether the node exists: true if override is set
     * or there is no target property list.
     */
    private static boolean isPropertyOverwritable(PropertyKey k, boolean override, PropertyMap targetNodePropertyList) throws CommandFailedException
    {
        final boolean overwrite;
        
        if (override)
            overwrite = true;
        else if (targetNodePropertyList == null)
            overwrite = true;
        else
            overwrite = false;
        
        return overwrite;
    }

    /**
     * A null list, name or value throws NullPointerException; the name becomes a dynamic key with
     * the same second argument 16 used elsewhere.
     */
    private static void collectProperty(final PropertyMap pList, final String name, final Object value,
                                        final boolean override, final PropertyMap targetNodePropertyList)
            throws CommandFailedException
    {
        if (pList == null || name == null || value == null)
        {
            throw new NullPointerException();
        }
        PropertyKey k = PropertyKey.get(name, 16);
        
        if (isPropertyOverwritable(k, override, targetNodePropertyList))
        {
            LOG.log(Level.FINE, "Collecting Property(" + name + ", " + value + ") is overwritten");
            pList.put(k, value);
        }
        else
        {
            LOG.log(Level.FINE, "Collecting Property(" + name + ", " + value + ") is not overwritten");
        }
    }

    /**
     * @return MIME type of the node
     * @param m handle to metadata
     * @throws CommandFailedException Thrown if an unrecoverable error occurs with the command.
     */
    protected String collectProperties(mob m, PropertyMap targetNodePropertyList, PropertyMap pList)
            throws CommandFailedException
    {
        // calculateMetadataUpdateAllowed runs first because it removes attributes that the two
        // collectors would otherwise send. Example: overrideUserProp "F" with an existing node
        // gives override false, while a new node gives true whatever the flag.
        boolean override = false;
        calculateMetadataUpdateAllowed(targetNodePropertyList, m);

        LOG.log(Level.FINE, "overrideUserProp=" + overrideUserProp + ", node=" + targetNodePropertyList);
        if (overrideUserProp.equals("T") || targetNodePropertyList == null)
        {
            override = true;
        }

        createUserProperties(m, override, targetNodePropertyList, pList);
        String mimeType = createSystemProperties(m, override, targetNodePropertyList, pList);

        return mimeType;
    }

    /**
     * Copies a source file into a new temporary file with a fixed prefix and the given suffix;
     * every error is only logged at FINE, and a null name does nothing. The copy is not deleted by
     * this class.
     */
    private static void copyFileIgnoreException(final String filename, final String suffix)
    {
        if (filename == null)
        {
            return;
        }

        FileInputStream fileStream = null;
        OutputStream ostream = null;

        try
        {
            final File inFile = new File(filename);
            final File outFile = File.createTempFile("AvJXDKPlugin", "." + suffix);

            fileStream = new FileInputStream(inFile);
            ostream = new FileOutputStream(outFile);
            LOG.log(Level.FINE, "Copying file from " + filename + " to " + outFile.getAbsolutePath());
            StreamUtilities.transfer(fileStream, ostream);
        }
        catch (Exception e)
        {
            LOG.log(Level.FINE, "Failed to copy source file", e);
        }
        finally
        {
            try
            {
                if (fileStream != null)
                {
                    fileStream.close();
                }

                if (ostream != null)
                {
                    ostream.close();
                }
            }
            catch (IOException e1)
            {
                LOG.log(Level.FINE, "Failed to copy source file", e1);
            }
        }
    }

    /**
     * Check-In to the Interplay server
     *
     * @param handler event handler that is notified about the operation
     * @param node    Folder node that the mobs are checked in to.
     * @throws CommandFailedException Thrown with an unrecoverable error occur.
     * @return the result of {@link #executeCheckIn(ResponseHandler, Node)}
     * @throws OperationVetoException Thrown if the operation is not permitted.
     */
    @Override
    public Object execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException
    {
        // Holding the class lock serializes every execute call across all instances, so runs never
        // overlap on the instance fields or on the shared extractor.
        synchronized (AvCheckinCmd.class)
        {
        Object result = null;

        LOG.log(Level.FINE, "AvCheckinCmd starts" +
                " Do not use properties from Node");

        final long start = System.currentTimeMillis();

        // A null handler is replaced so that the events below always have a receiver.
        if (handler == null)
        {
            handler = new ResponseHandler();
        }

        final long s = System.currentTimeMillis();
        // The start event fires before validation, so an invalid input fails after it without a
        // matching end event.
        handler.fireOperationEvent(node, getClass().getName(), true);
        final long st = System.currentTimeMillis();
        responseHandlerTiming += st - s;

        final String bFile = getBinaryFile();
        final String hFile = getHeadframeFile();

        // Clears paths left from a previous run on this instance before any new clone adds to the
        // list.
        temporaryFiles.clear();

        LOG.log(Level.FINE, "AvCheckinCmd::binaryFile=" + bFile);
        LOG.log(Level.FINE, "AvCheckinCmd::headframeFile=" + hFile);
        LOG.log(Level.FINE, "AvCheckinCmd::overrideUserProp=" + overrideUserProp);
        LOG.log(Level.FINE, "AvCheckinCmd::sequenceLock=" + sequenceLock);
        LOG.log(Level.FINE, "AvCheckinCmd::folder node=" + node);

        // Both checks happen before any server call; an empty path counts as missing.
        if ((bFile == null) || (bFile.length() <= 0))
        {
            final String errorStr =
                    InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.exception.BinaryFileIsNotSet");
            LOG.log(Level.SEVERE, errorStr);
            throw new CommandFailedException(errorStr);
        }

        if (node == null || !(node instanceof FolderNode))
        {
            final String errorStr =
                    InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
            LOG.log(Level.SEVERE, errorStr);
            throw new CommandFailedException(errorStr);
        }

        // Resolved from the folder before anything calls getProjectNode.
        setProjectNode(JXDKUtilities.getProjectNode(node));

        String flag = Configuration.getInstance().getString("com.dratetro.workgroup.AvCheckinCmd.KeepTempFiles");
        if (flag != null && flag.equalsIgnoreCase("T"))
        {
            keepTempFiles = true;
        }
        LOG.log(Level.FINE, "AvCheckinCmd::KeepTempFiles=" + keepTempFiles);

        flag = Configuration.getInstance().getString("com.dratetro.workgroup.AvCheckinCmd.KeepSourceFiles");
        if (flag != null && flag.equalsIgnoreCase("T"))
        {
            keepSourceFiles = true;
        }
        LOG.log(Level.FINE, "AvCheckinCmd::keepSourceFiles=" + keepSourceFiles);

        flag = Configuration.getInstance().getString("com.dratetro.workgroup.AvCheckinCmd.CopySourceFiles");
        if (flag != null && flag.equalsIgnoreCase("T"))
        {
            copySourceFiles = true;
        }
        LOG.log(Level.FINE, "AvCheckinCmd::copySourceFiles=" + copySourceFiles);

        // The finally block copies the sources and deletes the temporary clones whether or not the
        // checkin succeeded; an exception still propagates afterwards.
        try
        {
            result = executeCheckIn(handler, node);
        }
        finally
        {
            // The copies go to new temporary files and are not touched by the deletion loop below.
            if (copySourceFiles)
            {
                copyFileIgnoreException(bFile, "aaf");
                copyFileIgnoreException(headframeFile, "jpg");
            }

            if (!getKeepTempFiles())
            {
                // Each path is deleted with errors ignored; with KeepTempFiles set the clones stay
                // in outputDir.
                for (String temporaryFile : temporaryFiles)
                {
                    deleteFileIgnoreException(temporaryFile);
                }
            }
        }

        final long s1 = System.currentTimeMillis();
        // The end event fires only after a successful import.
        handler.fireOperationEvent(node, getClass().getName(), false);
        final long st1 = System.currentTimeMillis();
        responseHandlerTiming += st1 - s1;

        final long stop = System.currentTimeMillis();

        // The timings are logged only when net.lorrerel.JXDK.LogTiming is true.
        if (Configuration.getInstance().getBoolean("net.lorrerel.JXDK.LogTiming", false))
        {
            logTiming("Checkin", stop - start);
            LOG.log(Level.INFO,"CheckinTimings:\tXML\tClone\tCreateA\tRef\tCalA\tSetAAF\tSetHeadframe\tResponseH");
            LOG.log(Level.INFO,"CheckinTimings:\t" + retrieveXMLTiming + "\t" + cloneMobsFromFileTiming + "\t" +
                    createAssetTiming + "\t" + updateReferencedMobsTiming + "\t" + calculateAssetTiming + "\t" +
                    SetAAFTiming + "\t" + setHeadframeTiming + "\t" + responseHandlerTiming);
        }

        LOG.log(Level.FINE, "AvCheckinCmd completed successfully");
        return result;
        }
    }

    /**
     * Allow subclasses to implement checkin with custom logic
     *
     * @param handler ResponseHandler that may be used to get update the user interface.
     * @param node Folder node the mobs are checked in to.
     * @return the value returned by {@link #importBinaryFile(ResponseHandler, String)}
     * @throws CommandFailedException Thrown if an unrecoverable error occurs with the command.
     * @throws OperationVetoException Thrown if the operation is not permitted.
     */
    protected Object executeCheckIn(final ResponseHandler handler, final Node node) throws CommandFailedException, OperationVetoException
    {
        // execute has already rejected nodes that are not folders, so the cast holds for calls
        // from there; subclasses can override this method to run a different import.
        setContainerNode((FolderNode) node);
        return importBinaryFile(handler, getBinaryFile());
    }
}
