/*
 * Builds a new shotlist clip inside a folder from a list of clip segments. The folder visitor
 * first checks the name and lets the user veto a duplicate. It then exports each segment's clip to
 * a temporary AAF file with AvCheckoutCmd, cached per clip name. Native code writes the shotlist
 * AAF while holding MetaDataExtractor.LOCK, AvCheckinFolderCmd checks it into the folder, and the
 * clip status, head frame and annotation thumbnails are updated. The result pairs the new LinkNode
 * with an UpdateToken. Temporary files are removed in finally blocks, and any that fail to delete
 * go to a shared scheduler that retries every 30 seconds.
 */
package com.dratetro.workgroup.abplugins.commands.shotlist;

import com.dratetro.workgroup.abplugins.commands.IndexedFindCommand;
import com.dratetro.workgroup.abplugins.interfaces.AvCheckinFolderCmd;
import com.dratetro.workgroup.abplugins.interfaces.AvCheckoutCmd;
import com.dratetro.workgroup.abplugins.metadata.MetaDataExtractor;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.JXDK.commands.annotations.AnnotationUtilities;
import net.lorrerel.JXDK.connection.UpdateMetrics;
import net.lorrerel.JXDK.connection.requests.UpdateClipStatusRequest;
import net.lorrerel.JXDK.connection.requests.UpdateClipStatusResponse;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.JXDK.search.Condition;
import net.lorrerel.JXDK.search.Conditions;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.Instant;
import net.lorrerel.common.Lists;
import net.lorrerel.common.Pair;
import net.lorrerel.common.ToStringHelper;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

/**
 * Create shotlist command.
 * 
 * This command creates shotlists from a list of segments.
 */
public class CreateShotListCommand extends AbstractCommand<CreateShotListCommand.Result> {

    /**
     * Used only for fine-level messages about temporary files that could not be deleted.
     */
    private static final Logger LOG = Logger.getLogger(CreateShotListCommand.class.getName());

    static {
        // Initialize native library
        new MetaDataExtractor();
    }

    /**
     * Starts as an empty list, so getSegments returns a list even before setSegments is called.
     */
    private List<Segment> segments = Collections.emptyList();
    private String shotlistName;
    private URI headFrame;
    private List<AnnotationInfo> annotations;
    /**
     * Must be zero or positive; the setter rejects negative values, and zero is the default.
     */
    private int timeCodeOffset;

    /**
     * One static scheduler, with one background thread, serves every instance of the command; it
     * is created when the class loads.
     */
    private static DeletionScheduler deletionScheduler = new DeletionScheduler();

    protected CreateShotListCommand() {
    }

    public static CreateShotListCommand create(List<Segment> segments, String shotlistName) {
        final CreateShotListCommand cmd = new CreateShotListCommand();
        cmd.setSegments(segments);
        cmd.setShotlistName(shotlistName);
        // Annotations start empty rather than null because visitFolder hands them straight to
        // AnnotationUtilities. The head frame stays null, which skips the head-frame step.
        cmd.setAnnotations(Collections.<AnnotationInfo> emptyList());
        return cmd;
    }

    public int getTimeCodeOffset() {
        return timeCodeOffset;
    }

    /**
     * The timecodeOffset describes the timecode of the first frame.
     * This defaults to zero.
     *
     * @param timeCodeOffset The time code offset
     * @return this
     */
    public CreateShotListCommand setTimeCodeOffset(int timeCodeOffset) {
        // Negative offsets are rejected, so -1 throws; 0 and any positive value are accepted, and
        // the setter returns this for chaining.
        if (timeCodeOffset < 0) {
            throw new IllegalArgumentException("timecodeOffset is <0: " + timeCodeOffset);
        }
        this.timeCodeOffset = timeCodeOffset;
        return this;
    }

    /**
     * The segments that define the clips in the shotlist.
     *
     * @return The clips
     */
    public List<Segment> getSegments() {
        return segments;
    }

    public void setSegments(List<Segment> segments) {
        // A null list is rejected with an exception naming the argument; an empty list is
        // accepted.
        if (segments == null) {
            throw new NullPointerException("segments");
        }
        this.segments = Lists.unmodifiableCopyList(segments);
    }

    /**
     * The name of the new shotlist.
     *
     * @return The clip name
     */
    public String getShotlistName() {
        return shotlistName;
    }

    public void setShotlistName(final String clipName) {
        // A null name is rejected here. The name is used both in the duplicate-name search and in
        // the native call.
        if (clipName == null) {
            throw new NullPointerException("clipName");
        }
        this.shotlistName = clipName;
    }

    /**
     * The head frame of the created shotlist.
     *
     * @return head frame
     */
    public URI getHeadFrame() {
        return headFrame;
    }

    /**
     * The head frame of the created shotlist.
     *
     * @param headFrame
     * The head Frame
     */
    public void setHeadFrame(URI headFrame) {
        // Null is allowed; it makes visitFolder skip setting the head frame.
        this.headFrame = headFrame;
    }

    /**
     * The annotations to store in the shotlist.
     *
     * @return The annotations.
     */
    public List<AnnotationInfo> getAnnotations() {
        return annotations;
    }

    public void setAnnotations(final Collection<? extends AnnotationInfo> annotations) {
        this.annotations = Lists.unmodifiableCopyList(annotations);
    }

    @Override
    protected AbstractVisitorCommand<Result> internalCommand() {
        // A fresh inner visitor is built per call; it reads this command's fields directly.
        return new Internal();
    }

    /**
     * Turns one segment into an InternalSegment: it resolves the clip's temporary AAF and keeps
     * the clip name, file path, offset and duration. An IOException is rethrown as
     * CommandFailedException.
     */
    private static InternalSegment createInternal(ResponseHandler handler, Segment segment, Map<String, PlatformFile> aafCache)
            throws CommandFailedException, OperationVetoException {
        try {
            final DbNode masterClip = segment.getClip();
            final PlatformFile masterClipAAF = resolveAAF(handler, aafCache, masterClip);

            // The clip's node name is stored as the mobId.
            return new InternalSegment(masterClip.getName(), masterClipAAF.getPath(), segment.getOffset(), segment.getDuration());

        } catch (IOException e) {
            throw new CommandFailedException(e);
        }

    }

    /**
     * Keeps list order in the array. For example, internal segments [a, b] become readSegments[0]
     * = a' and readSegments[1] = b', each holding only the mobId, offset and duration.
     */
    private static ShotlistSignature toSignature(List<InternalSegment> segments) {
        final ReadShotListCommand.InternalSegment[] readSegments = new ReadShotListCommand.InternalSegment[segments.size()];

        for (Pair<Integer, InternalSegment> pair : ArrayUtilities.withIndex(segments)) {
            readSegments[pair.getFirst()] = toReadSegment(pair.getSecond());
        }

        return new ShotlistSignature(readSegments);
    }

    private static ReadShotListCommand.InternalSegment toReadSegment(InternalSegment segment) {
        return new ReadShotListCommand.InternalSegment(segment.getMobId(), segment.getOffset(), segment.getDuration());
    }

    /**
     * The cache is keyed by clip name, so each clip is checked out at most once per command run.
     * Three segments cut from the same clip, for example, cause one checkout and share one
     * temporary file.
     */
    private static PlatformFile resolveAAF(ResponseHandler handler, Map<String, PlatformFile> mobIdToFileMap, DbNode masterClip)
            throws IOException, CommandFailedException, OperationVetoException {

        String masterClipID = masterClip.getName();

        PlatformFile masterClipAAF = mobIdToFileMap.get(masterClipID);

        if (masterClipAAF == null) {
            // The temporary file is created empty and marked for deletion on exit. AvCheckoutCmd
            // then fills it by exporting the clip, run against the clip's project node.
            masterClipAAF = PlatformManager.createTempFile(masterClipID, ".aaf");
            masterClipAAF.toFile().deleteOnExit();
            mobIdToFileMap.put(masterClipID, masterClipAAF);

            final AvCheckoutCmd co = AvCheckoutCmd.create();
            co.setId(masterClipID);
            co.setOutputFile(masterClipAAF.getPath());

            co.execute(handler, JXDKUtilities.getProjectNode(masterClip));
        }

        return masterClipAAF;
    }

    /**
     * Native entry point; its library is loaded by the static initializer above.
     */
    private static native void createShotList(String shotListAafPath, String shotlistName, InternalSegment[] segments, String[] locators,
            int timeCodeOffset) throws IOException;

    @Override
    public CreateShotListCommand clone() {
        // A covariant override of the inherited clone, so callers get a CreateShotListCommand
        // without a cast.
        return (CreateShotListCommand) super.clone();
    }

    private class Internal extends AbstractVisitorCommand<Result> {

        /**
         * Shotlists are only created in folders; all the work and cleanup for a run happens in
         * this method.
         */
        @Override
        public void visitFolder(final FolderNode node) throws CommandFailedException, OperationVetoException {

            try {

                // The duplicate check runs first, so a user veto stops the command before any clip
                // is exported.
                checkNameIsUnique(node);

                final List<InternalSegment> internalSegments = new ArrayList<InternalSegment>(getSegments().size());

                try {
                    Map<String, PlatformFile> aafCache = new HashMap<String, PlatformFile>();

                    // Announces the total step count: one per segment plus five fixed steps
                    // (native creation, check-in, head frame, thumbnails and token). Three
                    // segments, for example, give 8 steps. Each following true/false pair of
                    // events brackets one step.
                    getHandler().fireOperationEvent(node, CreateShotListCommand.this.getOperationId(), getSegments().size() + 5);

                    final NodeFilter acceptedTypes = typeFilter();

                    for (Segment segment : getSegments()) {
                        // One more step for creating the AAFs.
                        getHandler().fireOperationEvent(node, CreateShotListCommand.this.getOperationId(), true);

                        // Only master clips and subclips are accepted. Any other type fails the
                        // whole command before that segment's clip is exported.
                        if (!acceptedTypes.accept(segment.getClip())) {
                            throw new CommandFailedException("Segment contains illigal node type.");
                        }

                        internalSegments.add(createInternal(getHandler(), segment, aafCache));
                        getHandler().fireOperationEvent(node, CreateShotListCommand.this.getOperationId(), false);
                    }

                    // Temporary file that receives the shotlist AAF written by the native code.
                    PlatformFile shotListAAF = PlatformManager.createTempFile("sl", ".aaf");
                    try {
                        // The annotations are converted to the string form the native call expects
                        // as locators.
                        String[] locators = AnnotationUtilities.toNativeRepresentation(annotations);

                        final InternalSegment[] segmentsArray = ArrayUtilities.createArray(internalSegments, InternalSegment.class);

                        // from this point the work is done by native code: Clacify that for the user.
                        getHandler().fireOperationEvent(node, CreateShotListCommand.this.getOperationId(), true);

                        // The lock is shared with MetaDataExtractor, so native AAF work runs on
                        // one thread at a time.
                        synchronized (MetaDataExtractor.LOCK) {
                            createShotList(shotListAAF.getPath(), shotlistName, segmentsArray, locators, timeCodeOffset);
                        }

                        getHandler().fireOperationEvent(node, CreateShotListCommand.this.getOperationId(), false);

                        getHandler().fireOperationEvent(node, CreateShotListCommand.this.getOperationId(), true);
                        AvCheckinFolderCmd ci = AvCheckinFolderCmd.create();
                        // The AAF written above is checked into the target folder, and the
                        // returned LinkNode is the new shotlist.
                        ci.setUpdatePrincipalMobOnly(true);
                        ci.setBinaryFile(shotListAAF.getPath());
                        LinkNode shotList = ci.execute(getHandler(), node);

                        // Requests a clip status update for the new shotlist without the media
                        // indexer. Node listeners are then told that the shotlist changed.
                        final UpdateClipStatusRequest request = getNodeAccessor().requests(shotList)
                        .updateClipStatus()
                        .useMediaIndexer(false)
                        .ignoreMobIds(null)
                        .updateMetrics(new UpdateMetrics());
                        final UpdateClipStatusResponse response = request.execute();
                        NodeEventModel.getInstance().fireNodeUpdatedEvent(shotList, 2);

                        getHandler().fireOperationEvent(node, CreateShotListCommand.this.getOperationId(), false);

                        if (headFrame != null) {
                            getHandler().fireOperationEvent(node, CreateShotListCommand.this.getOperationId(), true);
                            AvUtil.setHeadFrame(shotList, getHeadFrame());
                            getHandler().fireOperationEvent(node, CreateShotListCommand.this.getOperationId(), false);
                        }

                        // Thumbnails are stored only when at least one annotation has one; they go
                        // to the node that AvUtil resolves from the link.
                        if (AnnotationUtilities.hasThumbnails(annotations)) {
                            getHandler().fireOperationEvent(node, CreateShotListCommand.this.getOperationId(), true);
                            ShotListNodeAccessor.instance
                            .requests(AvUtil.resolveNode(shotList))
                            .storeAnnotationThumbnails()
                            .setAnnotations(annotations)
                            .execute();
                            getHandler().fireOperationEvent(node, CreateShotListCommand.this.getOperationId(), false);
                        }
                        getHandler().fireOperationEvent(node, CreateShotListCommand.this.getOperationId(), true);
                        // The token bundles the shotlist name, its AAF file, the instant read from
                        // the checked-in node and the segment signature.
                        final Instant modifyDate = ReadShotListCommand.getSmot(shotList);
                        final UpdateToken token = new UpdateToken(shotList.getName(), shotListAAF, modifyDate,
                                toSignature(internalSegments));
                        getHandler().fireOperationEvent(node, CreateShotListCommand.this.getOperationId(), false);

                        setResult(new Result(token, shotList));
                        // The cache only maps clip names to files; the files themselves are
                        // deleted in the outer finally block.
                        aafCache.clear();
                    } finally {
                        // Runs on success and on failure: the shotlist AAF is marked for deletion
                        // on exit and is also queued with the background scheduler.
                        shotListAAF.toFile().deleteOnExit();
                        deletionScheduler.addForDeletion(shotListAAF.toFile().getAbsolutePath());
                    }

                } finally {

                    // Cleanup always runs and announces a new total of one step per segment
                    // actually built. If the third segment fails, for example, only the first two
                    // are cleaned up.
                    getHandler().fireOperationEvent(node, CreateShotListCommand.this.getOperationId(), internalSegments.size());

                    for (final InternalSegment segment : internalSegments) {
                        getHandler().fireOperationEvent(node, CreateShotListCommand.this.getOperationId(), true);
                        // Segments that share a cached AAF point to the same path. The first
                        // cleanUp deletes the file, and later ones find it missing and do nothing.
                        segment.cleanUp();
                        getHandler().fireOperationEvent(node, CreateShotListCommand.this.getOperationId(), false);
                    }
                }
            } catch (IOException e) {
                // IOExceptions from temporary files or the native call leave the command as
                // CommandFailedException.
                throw new CommandFailedException(e);
            }
        }

        /**
         * Searches the index for an item directly below the folder whose display name equals the
         * shotlist name. If one exists, the user is asked whether to continue, and any answer
         * other than 0 vetoes the command.
         */
        private void checkNameIsUnique(FolderNode node) throws CommandFailedException, OperationVetoException {
            final Condition alreadyExists = Conditions.and(Conditions.directlyBelow(node),
                    Conditions.eq(PropertyKey.DISPLAY_NAME_FORWARD, getShotlistName()));

            final Node child = Algorithms.firstNode(IndexedFindCommand.create(alreadyExists)
                    .execute(getHandler(), node));

            if (child != null) {
                int res = getHandler().fireYesNoUserEvent(
                        node,
                        "An item with the same name already exists in this folder.\nDo you really want to save the shotlist with this name?",
                        "CreateShotlist.NameAlreadyExists", true);

                // 0 is the "yes" answer
                if (res != 0) {
                    throw new SingleOperationVetoException();
                }
            }
        }

        private NodeFilter typeFilter() {
            // Filter accepting only MASTERCLIP and SUBCLIP mime types.
            return Filters.acceptMimeTypes(new InterplayMimeType[] { InterplayMimeType.MASTERCLIP, InterplayMimeType.SUBCLIP });
        }

    }

    /**
     * Immutable record of one segment: the clip name as mobId, the path of its temporary AAF, the
     * offset and the duration. An array of these is what the native call receives.
     */
    static final class InternalSegment {

        private final String aafFile;
        private final long offset;
        private final long duration;
        private final String mobId;

        public InternalSegment(String mobId, String aafFile, long offset, long duration) {
            this.aafFile = aafFile;
            this.offset = offset;
            this.duration = duration;
            this.mobId = mobId;
        }

        public String getMobId() {
            return mobId;
        }

        public String getAafFile() {
            return aafFile;
        }

        public long getOffset() {
            return offset;
        }

        public long getDuration() {
            return duration;
        }

        /**
         * Deletes the segment's AAF if it still exists. If the delete fails, the path is handed to
         * the shared scheduler, so a failure here never stops the loop over the remaining
         * segments.
         */
        public void cleanUp() {
            PlatformFile file = PlatformManager.fileFromLocalPath(aafFile);
            if (file.exists()) {
                try {
                    file.deleteFile();
                } catch (IOException e) {
                    LOG.fine("File: " + file + " couldn't be deleted in cleanup. Scheduled for deletion.");
                    deletionScheduler.addForDeletion(file.getAbsolutePath());
                }
            }
        }

        @Override
        public String toString() {
            // The text is built from the object's properties by ToStringHelper.
            return new ToStringHelper(this).appendProperties(this).toString();
        }

    }

    /**
     * The result of the command.
     */
    public static final class Result {

        /**
         * The token and the checked-in shotlist node; both are set once when the command succeeds.
         */
        private final UpdateToken updateToken;
        private final LinkNode node;

        Result(final UpdateToken updateToken, LinkNode node) {
            super();
            this.updateToken = updateToken;
            this.node = node;
        }

        public UpdateToken getUpdateToken() {
            return updateToken;
        }

        public LinkNode getNode() {
            return node;
        }
    }

    /**
     * Retries deleting temporary files in the background. A single-thread pool runs a task every
     * 30 seconds that attempts each queued path and drops it once it is gone. The path set is
     * guarded by its own monitor, so adding and the periodic sweep never overlap.
     */
    private static final class DeletionScheduler {

        final ScheduledExecutorService executorService;
        final Set<String> pathSet = new HashSet<String>();

        private DeletionScheduler() {
            executorService = Executors.newScheduledThreadPool(1);
            Runnable runnable = new Runnable() {

                public void run() {
                    synchronized (pathSet) {
                        // The task iterates over a snapshot so that paths can be removed from the
                        // live set during the loop.
                        Set<String> iteratorSet = new HashSet<String>(pathSet);
                        for (String path : iteratorSet) {
                            if (pathDeleted(path)) {
                                pathSet.remove(path);
                            }
                        }
                    }

                }

                // Returns true when the file is already gone or was just deleted. It returns false
                // when deletion throws, which keeps the path for the next sweep.
                private boolean pathDeleted(String path) {
                    final PlatformFile platformFile = PlatformManager.fileFromLocalPath(path);
                    if (platformFile.exists()) {
                        try {
                            platformFile.deleteFile();
                        } catch (IOException e) {
                            LOG.fine("File: " + path + " couldn't yet get deleted.");
                            return false;
                        }
                    }
                    LOG.fine("File: " + path + " got deleted.");
                    return true;
                }
            };
            // First run 30 seconds after the class loads, then every 30 seconds for as long as the
            // process lives.
            executorService.scheduleAtFixedRate(runnable, 30, 30, TimeUnit.SECONDS);
        }

        /**
         * Queuing the same path twice keeps one entry, because the paths are held in a set.
         */
        public void addForDeletion(String path) {
            synchronized (pathSet) {
                pathSet.add(path);
            }
        }

    }
}
