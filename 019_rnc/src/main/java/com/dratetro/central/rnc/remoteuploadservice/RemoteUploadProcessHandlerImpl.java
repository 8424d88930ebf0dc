/*
 * Receives GET requests that carry a status URI and a detail URI for a remote upload or download
 * job, and tracks each job as a user process in the process service. Each job becomes a sub-job
 * process attached to a group process, chosen by the job's group ID. A new group is created and
 * submitted first when none is registered under that ID or when the registered one has completed.
 * Sub-jobs poll the remote status every JOB_REFRESH_RATE ms and mirror its progress, state,
 * ranking and priority; groups derive their state, progress and priority from their sub-jobs. The
 * handler's synchronized methods guard the groupJobs map and the groupJobsTobeRemoved list, which
 * cleanUpInactiveJobs drains. setProcessService must have been called before startProcess can
 * submit anything.
 */
package com.dratetro.central.rnc.remoteuploadservice;

import com.dratetro.central.services.authentication.um.UserInfo;
import com.dratetro.central.services.process.DefaultPriorities;
import com.dratetro.central.services.process.ProcessFailedException;
import com.dratetro.central.services.process.ProcessService;
import com.dratetro.central.services.process.ProcessState;
import com.dratetro.central.services.process.UserProcess;
import com.dratetro.central.services.process.manager.ProcessManager;
import com.dratetro.central.services.rest.resource.provider.SingletonsProvider;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

/**
 * Main service class
 */
@Path("remoteupload/start/process/{statusURI}/{detailURI}")
@Produces("text/plain")
@Consumes("text/plain")
public class RemoteUploadProcessHandlerImpl implements SingletonsProvider, RemoteUploadProcessHandler {
    
    /**
     * The logger name comes from Class.toString, so it carries a "class " prefix before the
     * qualified name.
     */
    private static final Logger LOG = Logger.getLogger(RemoteUploadProcessHandlerImpl.class.toString());
    
    /**
     * Volatile because setProcessService and unsetProcessService can run on other threads than
     * startProcess, which reads it once into a local.
     */
    private volatile ProcessService service;
    /**
     * Pause in milliseconds between remote status refreshes inside the sub-job polling loop; read
     * on every iteration, so a change affects running loops too.
     */
    protected static int JOB_REFRESH_RATE = 2000;
    /**
     * SimpleDateFormat is not thread-safe, and several process threads format start and end times,
     * so every use goes through formatDate, which locks on this instance.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, HH:mm:ss");

    /**
     * Formats epoch milliseconds as month abbreviation, day and time with no year; shared by
     * sub-job names and completion details.
     */
    private String formatDate(long time) {
        synchronized (dateFormat) {
            return dateFormat.format(new Date(time));
        }
    }
    
    /**
     * The three terminal states, compared case-insensitively both with remote job states and with
     * the group state strings this class assigns itself.
     */
    private static String STATE_COMPLETED = "completed";
    private static String STATE_ERROR = "error";
    private static String STATE_CANCELLED = "cancelled";
    
    /**
     * Public label returned by getGroup of both the sub-job and group process classes, so changing
     * it regroups only processes that ask afterwards.
     */
    public String processDisplayName = "Remote Upload/Download";
    
    @Override
    public void setProcessDisplayName(String name){
        // Called through the RemoteUploadProcessHandler interface.
        this.processDisplayName = name;
    }
    
    public String getProcessDisplayName(){
        return this.processDisplayName;
    }
    
    /**
     * Suffix appended to the remote group name by getGroupJobName; startProcess copies it into
     * each new sub-job, so a later change only affects jobs started afterwards.
     */
    private String groupName = "";
    
    @Override
    public void setJobGroupName(String groupname){
        this.groupName = groupname;
    }
    
    /* Map containing the active group user processes maintained for as long they have member sub-jobs active
     * on GUI
     */
    protected Map<String,RemoteUploadGroupJobUserProcess> groupJobs = new HashMap<String,RemoteUploadGroupJobUserProcess>();
    /* List containing the in active group user processes maintained for as long they have member sub-jobs active
     * on GUI
     */
   private List <RemoteUploadGroupJobUserProcess> groupJobsTobeRemoved = new ArrayList<RemoteUploadGroupJobUserProcess>();
    
   /* check if the input state is one of the in active ones
    */
     private boolean isStateIsInActive(String groupJobState){
       // True only for completed, error or cancelled in any letter case; a null state gives false,
       // because equalsIgnoreCase(null) is false.
       return (STATE_COMPLETED.equalsIgnoreCase(groupJobState) ||
               STATE_ERROR.equalsIgnoreCase(groupJobState) ||
                STATE_CANCELLED.equalsIgnoreCase(groupJobState));      
   }
    
    /* Removes in-active jobs
     */
    @Override
    public synchronized void cleanUpInactiveJobs(){
        // Copies the map's values first: removeGroupJob, which a group's dispose calls, deletes
        // entries from groupJobs, so iterating the copy keeps the loop independent of such changes
        // during removal.
        try{
            List <RemoteUploadGroupJobUserProcess> tempGroups = 
                    new ArrayList<RemoteUploadGroupJobUserProcess>(groupJobs.values());            
            LOG.warning("% cleanUpInactiveJobs group size:"+tempGroups.size() + " groupJobsTobeRemoved size:"+groupJobsTobeRemoved.size());                                    
            // Active groups still in the map are checked as well; any of them that has reached a
            // terminal state has its manager removed here.
            removeGroupJobsFromGUI(tempGroups);              
            // Groups that checkForGrouping evicted after completion are no longer in groupJobs, so
            // this list is the only place they can still be reached for removal.
            removeGroupJobsFromGUI(groupJobsTobeRemoved);
            // The list is emptied even for entries whose state was not inactive or whose manager
            // was null; they are not retried.
            groupJobsTobeRemoved.clear();
        }catch(Exception e){
            // Any failure is only logged; if it happens before the clear, the pending list keeps
            // its entries for the next call.
            LOG.log(Level.SEVERE, " cleanUpInactiveJobs exception",e);
        }     
   }
    
       
   
    /* remove the input sub jobs from GUI. return the number of removed sub jobs
     * return zero if the input list is null
    */
   private int removeSubJobsFromGUI(List <RemoteUploadUserProcess> subJobs){
       // Used by a group's dispose on its own sub-job list; only sub-jobs with a manager are
       // removed and counted, for example three sub-jobs with one missing manager return 2.
       if(subJobs == null)
           return 0;
       
       int totalRemoved = 0;
       for (RemoteUploadUserProcess subjob : subJobs) {
            ProcessManager pm = subjob.getManager();
            if(pm != null){
                totalRemoved++;
                pm.remove();
            }else{
               LOG.warning("%%%%%%% cleanUpInactiveJob subjob cannot find Manager! Name:"+subjob.getName());               
            }
            
        }
       return totalRemoved;
   }    
   
   /**
    * Groups whose state is still running are skipped; inactive ones without a manager are logged
    * but otherwise left alone.
    */
   private void removeGroupJobsFromGUI(Collection <RemoteUploadGroupJobUserProcess> groupList){
       if(groupList == null)
           return;
       
        for (RemoteUploadGroupJobUserProcess groupJob : groupList) {
            String stateStr = groupJob.getGroupState();
            if(isStateIsInActive(stateStr)){
                ProcessManager pm = groupJob.getManager();
                LOG.warning("% cleanUpInactiveJobs name:"+groupJob.getName()+" state:"+stateStr);
                if(pm != null){
                    pm.remove();
                }
            }
        }    
   }
    
    /**
     * Start process Co-ordinates the running of a user process defined by the method arguments Process collects
     * progress information, and alters its priority in the process. Progress and
     * priority are banner messages associated with the user process
     * 
     * @param user 
     * @param statusURI URL to get status of job
     * @param detailURI URL to get info for job
     * @return "ok" or error string
     */
    @Override
    @GET
    public String startProcess(UserInfo user, @PathParam("statusURI") String statusURI, 
            @PathParam("detailURI") String detailURI) {
        // Reads the volatile field once, so a concurrent unsetProcessService cannot turn it null
        // between the check and the submit calls below.
        ProcessService service = this.service;
        if (service == null)
            return "No process service available";
        try {
            JobStatus thisStatus = null;
            JobInfo thisInfo = null;
            try {
                // Both factories contact or parse the given URIs; any failure, runtime or checked,
                // is turned into the plain response "exception" and no process is created.
                thisStatus = JobStatusFactory.newInstance(statusURI);
                thisInfo = JobInfoFactory.newInstance(detailURI);
            }  catch (RuntimeException e) {
                LOG.warning("Job data could not be collected: " + e.getMessage());
                return "exception";
            } catch (Exception e) {
                LOG.warning("Job data could not be collected: " + e.getMessage());
                return "exception";
            }
            // The sub-job is built before grouping because its job info supplies the group ID and
            // group name that checkForGrouping needs.
            RemoteUploadUserProcess p = new RemoteUploadUserProcess(thisStatus, thisInfo);
            LOG.fine("Creating process for clip \"" + p.getName() + "\" id: " + p.getId());
            // Must happen before checkForGrouping, since a new group takes its name from
            // getGroupJobName, which appends this suffix.
            p.setGroupName(groupName);
            // Returns the process ID of the group, new or existing, which becomes the parent when
            // the sub-job is submitted next.
            String groupProcessId = checkForGrouping(p, user);
            p.setUserInfo(user);
            // The sub-job is submitted as a child of the group process; setProcessId then stores
            // the ID once, and a second set would throw and reach the catch below.
            String subProcessId = service.submitUserProcess(p, groupProcessId);
            p.setProcessId(subProcessId);
            return "ok";
        } catch(RuntimeException e) {
            e.printStackTrace();
            return "Error " + e.getMessage();
        } catch(Exception e) {
            e.printStackTrace();
            return "Error " + e.getMessage();
        }        
    }
    
    /**
     * Example: the first job with group ID G finds no entry, so a group is created, submitted with
     * no parent and mapped under G. A second job for G, while the group still runs, reuses the
     * stored group process ID. If the group has since completed, it is removed from the map,
     * queued for cleanup and replaced by a new group under G. If the mapped group is in error or
     * cancelled, it is restarted on its own and the job still joins it.
     */
    private synchronized String checkForGrouping(RemoteUploadUserProcess p, UserInfo user) throws Exception {
        String groupJobID = p.getGroupJobID();
        String groupProcessId = null;
        RemoteUploadGroupJobUserProcess gp = null;
        
        if (groupJobs.containsKey(groupJobID) == true) {
            // Group is in the list - can't remove from the manager yet so check if completed
            gp = groupJobs.get(groupJobID);
            // isCompleted is set only when the group's execute loop sees every sub-job completed,
            // so a running, failed or cancelled group stays in the map.
            if (gp.getIsCompleted()) {
                // Group has Completed so
                LOG.info("checkForGrouping " + p.getName() + "/" + p.getId() + "   group " + gp.getName() + "/" + gp.getGroupJobId());
                // Returns true here, because the entry under groupJobID is gp itself.
                removeGroupJob(gp);
                //add to local in-active list
                groupJobsTobeRemoved.add(gp);
                
            }
        }

        // Re-checked, because the completed-group branch above may just have removed the entry.
        if (!groupJobs.containsKey(groupJobID)) {
            // 'else' below - OK to add to existing Group
            // Group is not in the list
            gp = new RemoteUploadGroupJobUserProcess(this, p.getGroupJobName(), groupJobID);
            gp.setUserInfo(user);
            // Mapped before submission so that later jobs with the same ID find this group.
            groupJobs.put(groupJobID, gp);
            groupProcessId = service.submitUserProcess(gp, null);            
            gp.setProcessId(groupProcessId);
            LOG.info("Job " + p.getName() + "/" + p.getId() + " added to NEW group " + gp.getName() + "/" + gp.getGroupJobId());
        } else {
            // Group in the list already
            gp = groupJobs.get(groupJobID);
            // Children are submitted under the group's stored process ID, not under its
            // UserProcess id.
            groupProcessId = gp.getProcessId();
            LOG.info("Job " + p.getName() + "/" + p.getId() + " added to existing group " + gp.getName() + "/" + gp.getGroupJobId());
            // Only the group's own literals are stored in groupState, so a case-sensitive
            // comparison with "running" is enough here.
            if (gp.getGroupState().equals("running") == false) {
                // For whatever reason a group has failed and (now it's children have succeeded)
                // it's family ties are back!
                LOG.info("Group " + gp.getName() + "/" + gp.getGroupJobId() + " is " + gp.getGroupState() + ", not running - is restarting alone");
                // Retries the group's manager only when it is not running; the new sub-job is
                // still attached below either way.
                gp.restartGroupOnly();
            }
        }
        // addUserProcess ignores a process already in the list; the back link set next lets the
        // sub-job restart this group after resubmitting itself.
        gp.addUserProcess(p);
        p.setSuper(groupJobs.get(groupJobID));
        
        return groupProcessId;
    }
    
    /**
     * Removes the mapped group only when its id equals gp's, so the dispose of an older group
     * cannot evict a newer group registered under the same group ID; returns whether anything was
     * removed.
     */
    public synchronized boolean removeGroupJob(RemoteUploadGroupJobUserProcess gp) {
        
        String groupJobID = gp.getGroupJobId();
        
        // A missing key or a null value both count as not removed.
        if (!groupJobs.containsKey(groupJobID))
            return false;
        
        RemoteUploadGroupJobUserProcess listGp = groupJobs.get(groupJobID);
        
        if(listGp == null)
            return false;
        
        if (listGp.getId().equals(gp.getId())) {
            groupJobs.remove(groupJobID);
            LOG.info("Group " + gp.getName() + "/" + gp.getId() + " moved to completed groups list");
            return true;
        }
        
        return false;
    }

    /**
     * Binding callback; after this, startProcess can submit processes.
     */
    public void setProcessService(ProcessService s) {
        LOG.fine("ProcessService set in RemoteUploadProcessHandlerImpl");
        service = s;
    }

    /**
     * The argument is ignored; any unbind clears the reference, after which startProcess answers
     * "No process service available".
     */
    public void unsetProcessService(ProcessService s) {
        LOG.warning("ProcessService unset in RemoteUploadProcessHandlerImpl");
        service = null;
    }

    @Override
    public Set<?> getSingletons() {
        // Exposes this handler itself as the single resource instance, so every request shares
        // groupJobs and its locks.
        return Collections.singleton(this);
    }

    /**
     * This class provides some utility functions.
     */
    public static class RemoteUploadProcessUtils {

        
        /**
         * Maps a priority name to a number: HIGH gives 1, MEDIUM gives 45, and anything else, null
         * included, gives 20. sortByPriority turns these into rankings 99, 55 and 80.
         */
        public static int cvtPriorityStringToValue2(String priority) {

            int newPriority = 20;

            if ("HIGH".equalsIgnoreCase(priority)) {
                newPriority = 1;
            } else if ("MEDIUM".equalsIgnoreCase(priority)) {
                newPriority = 45;
            }

            return newPriority;
        }
        
          
        
        /**
         * Maps a priority string to a DefaultPriorities name; only HIGH and MEDIUM, in any letter
         * case, are kept, and every other value, null included, becomes LOW.
         */
        public static String cvtPriorityValueToString2(String priorityValue) {
            if ("HIGH".equalsIgnoreCase(priorityValue)) {
                return DefaultPriorities.HIGH.name();
            } else if ("MEDIUM".equalsIgnoreCase(priorityValue)) {
                return DefaultPriorities.MEDIUM.name();
            } else {
                return DefaultPriorities.LOW.name();
            }
        }
    }

    /**
     * User process tracking a single remote upload/download job.
     */
    private class RemoteUploadUserProcess extends UserProcess {

        /**
         * Rankings 1 to 4 mark finished sub-jobs; active ones use RANK_ACTIVE_FLOOR plus progress
         * capped at 90, so from 10 to 100.
         */
        private final int RANK_ERROR = 4;
        private final int RANK_CANCELLED = 3;
        private final int RANK_COMPLETED_WITH_DETAILS = 2;
        private final int RANK_COMPLETED = 1;
        private final int RANK_ACTIVE_FLOOR = 10;
        
        protected JobStatus status;
        protected JobInfo jobInfo;
        protected RemoteUploadGroupJobUserProcess groupJob;
        /**
         * Set only when this process itself cancelled the remote job; a cancelled job is
         * resubmitted on the next execute only while this is true.
         */
        protected boolean wasCancelled = false; 
        protected String groupName = "";

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }
        /**
         * Read by the group's checkSubJobs, where a failed sub-job counts as an error whatever its
         * remote state says.
         */
        protected boolean failed = false;

        public boolean getFailed() {
            return this.failed;
        }

        public void setFailed() {
            this.failed = true;
        }

        public void unsetFailed() {
            this.failed = false;
        }
        /**
         * Once set, changePriority ignores all requests; only the delivery state in execute sets
         * it, and nothing shown here clears it.
         */
        protected boolean priorityLock = false;

        protected final boolean isPriorityLocked() {
            return priorityLock;
        }

        protected void setPriorityLock(boolean locked) {
            priorityLock = locked;
        }

        /**
         * Marks a sub-job that completed because its clip already existed at the destination; the
         * group lists such clips in its completion details.
         */
        protected boolean alreadyExists = false;

        public final boolean getAlreadyExists() {
            return alreadyExists;
        }

        public void setAlreadyExists(boolean alreadyExists) {
            this.alreadyExists = alreadyExists;
        }
        /**
         * Guards processId so it can be assigned only once.
         */
        private boolean isProcessIdSet = false;
        protected String processId;

        public JobStatus getJobStatus() {
            return this.status;
        }
        
        public JobInfo getJobInfo() {
            return this.jobInfo;
        }

        public final String getProcessId() {
            return this.processId;
        }

        /**
         * Throws on a second call; startProcess calls it once, after submission.
         */
        public void setProcessId(String id) throws Exception {
            if (this.isProcessIdSet == false) {
                this.isProcessIdSet = true;
                this.processId = id;
            } else {
                throw new Exception("cannot set a RemoteUploadUserProcess id twice");
            }
        }

        public void setSuper(RemoteUploadGroupJobUserProcess groupJob) {
            this.groupJob = groupJob;
        }

        /**
         * Either argument may be null; the getters below then return null, though execute and
         * getName require both.
         */
        public RemoteUploadUserProcess(JobStatus status, JobInfo jobInfo) {
            this.status = status;
            this.jobInfo = jobInfo;
        }

        @Override
        public void setProgress(int progress) {
          // Out-of-range values are logged and clamped, for example -5 becomes 0 and 130 becomes
          // 100, before the base class sees them.
          if(progress < 0 || progress > 100) {
             LOG.info("setProgress input is not within 0-100% value=" + progress);
          }
          if(progress < 0)
                progress = 0;
          else if (progress > 100)
                progress = 100;
            super.setProgress(progress);
        }

        /**
         * Refreshes the remote status, then the job info. MalformedURLException is caught before
         * its superclass IOException; both are logged and rethrown so execute can fail the
         * process. Any other exception is ignored and the previous data stays in use.
         */
        private void getCurrentJobData() throws IOException {

            try {
                this.status.update();
            } catch (MalformedURLException e) {
                LOG.severe("MalformedURLException encountered in JobInfo.getInfo: " + e.getMessage());
                throw e;
            } catch (IOException e) {
                LOG.severe("IOException encountered in JobInfo.getInfo: " + e.getMessage());
                throw e;
            } catch (Exception e) {
                // Do nothing - assume DMF job
            }
            try {
                this.jobInfo.update();
            } catch (MalformedURLException e) {
                LOG.severe("MalformedURLException encountered in JobInfo.getInfo: " + e.getMessage());
                throw e;
            } catch (IOException e) {
                LOG.severe("IOException encountered in JobInfo.getInfo: " + e.getMessage());
                throw e;
            } catch (Exception e) {
                // Do nothing - assume DMF job
            }
        }

        /**
         * The group ID is the key into the handler's groupJobs map; null when there is no job
         * info.
         */
        public String getGroupJobID() {
            if (null == jobInfo) {
                return null;
            } else {
                return jobInfo.getInfo().getGroupID();
            }
        }

        public String getGroupJobName() {
            if (null == jobInfo) {
                return null;
            } else {
                // With an empty suffix this is just the remote group name.
                return jobInfo.getInfo().getGroupName() + groupName;
            }
        }

        public String getJobState() {
            if (null == status) {
                return null;
            } else {
                // Raw remote state string; it is also shown as the process message by
                // updateMessage.
                return status.getStatus().getState();
            }
        }

        /**
         * A null argument throws; a null current state makes the result false.
         */
        public boolean isJobState(String inState) {
            if (inState == null) {
                throw new IllegalArgumentException("Input state is null");
            }
            return inState.equalsIgnoreCase(getJobState());
        }

        /**
         * Runs once per start or retry. After a refresh it either resubmits a failed or
         * self-cancelled remote job, waits, restarts the group and refreshes again, or copies the
         * job info priority. It then polls until the remote state is completed (returns true),
         * cancelled (returns false) or error (throws). IOException from a refresh fails the
         * process with RANK_ERROR.
         */
        @Override
        public boolean execute() throws ProcessFailedException {

            try {
                getCurrentJobData();
            } catch (IOException e) {
                e.printStackTrace();
                LOG.log(Level.WARNING, "job for " + getName() + ":" + jobInfo.getInfo().getId() + " encountered an error");
                clearMessage();
                setRanking(RANK_ERROR);
                throw new ProcessFailedException("Error getting job data from Avid Interplay Remote Upload/Download Service - " + e.getMessage());
            }

            LOG.log(Level.FINER, "execute - id:" + status.getStatus().getId() + "jobState:" + status.getStatus().getState() + " procState:" + getState().getTitle());
            
            // Each run starts at 0 progress and re-enables priority control, which a previous run
            // may have disabled on reaching delivery.
            setProgress(0);
            getContext().put("disablePriorityControl", "false");
            
            // A job cancelled elsewhere (wasCancelled false) is not resubmitted; it falls through
            // and the loop below returns false on the cancelled state.
            if (((isJobState(STATE_CANCELLED) && (wasCancelled))) || 
                    (isJobState(STATE_ERROR))) {
                LOG.log(Level.INFO, "Restarting " + status.getStatus().getId() + "state was: " + status.getStatus().getState());
                wasCancelled = false;
                status.resubmit();
                // groupJob is set by checkForGrouping before the sub-job is submitted;
                // restartGroupOnly retries the group only if it is not running.
                this.groupJob.restartGroupOnly();

                try {
                    // Gives the remote service 3 s after the resubmit before the state is read
                    // again; an interrupt fails the process.
                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    setRanking(RANK_ERROR);
                    throw new ProcessFailedException("Job execution thread was INTERRUPTED");
                }

                try {
                    getCurrentJobData();
                } catch (IOException e) {
                    e.printStackTrace();
                    LOG.log(Level.WARNING, "job for " + getName() + ":" + jobInfo.getInfo().getId() + " encountered an error");
                    clearMessage();
                    setFailed();
                    setRanking(RANK_ERROR);
                    throw new ProcessFailedException("Error getting job data from Avid Interplay Remote Upload/Download Service - " + e.getMessage());
                }
            } else {
                /* Set the job proc.  priority equal to the one associated with the jobinfo 
                 * (which is set at the source) - will be reset down with the AIRU job
                 * is actually progressing with transfers 
                 */
                setProcessPriority();
            }

            updateMessage();

            boolean completed = false;

            while (completed == false) {

                // While the framework reports CANCELLING, each pass asks the remote service to
                // cancel; the loop ends only when the remote state becomes cancelled.
                if (getState() == ProcessState.CANCELLING ) {
                    LOG.log(Level.WARNING, "Cancelling for URL: " + status.getStatusURI());
                    if (status.cancel()) {
                        wasCancelled = true;
                        LOG.log(Level.FINE, "Cancelled " + status.getStatusURI() + " via jobInfo");
                    }
                }
               
                // Example: remote progress 37 gives ranking 47; 95 shows as 95% but its ranking is
                // capped at 90 + 10 = 100.
                int progress = status.getStatus().getPercentComplete();
                setProgress(progress);
               
                // set the "active" ranking to that of the progress
                // but always lower than the error ranking
                //
                if (progress > 90) {
                    progress = 90;
                }
                setRanking(progress + RANK_ACTIVE_FLOOR);
                
                 // Once the remote job reports delivery in progress, priority changes are locked
                 // and the UI control is disabled through the context flag.
                 if(isJobState("delivery in-progress")){
                    setPriorityLock(true);
                    getContext().put("disablePriorityControl", "true");                    
                 }
                 
                updateMessage();

                if (isJobState(STATE_COMPLETED)) {
                    
                    String eMsg = status.getStatus().getError();
                    // Messages shorter than 20 characters give "", so they never match; longer
                    // ones are cut to their first 19 characters, the length of "Clip already
                    // exists".
                    String errorMsg= (eMsg!= null && eMsg.length() >= 20)? status.getStatus().getError().substring(0, 19):"";
                    if(errorMsg.equals("Clip already exists")){
                      setRanking(RANK_COMPLETED_WITH_DETAILS);
                      getContext().put("detailsMessage",  " - Clip already exists");                      
                      getContext().put("detailsAppended", "true");
                      setAlreadyExists(true);    
                    }else{                       
                        try {

                            // A missing or non-positive end time adds no detail; a failure reading
                            // it is logged and ignored, and the ranking is set either way.
                            Long endTime = status.getStatus().getEndTime();
                            if ((endTime != null) && (endTime > 0)) {
                            getContext().put("detailsMessage",  " : " + formatDate(endTime));                           
                            getContext().put("detailsAppended", "true");
                            }    
                        } catch (Exception e) {
                            LOG.log(Level.INFO, "job for " + getName() + ": getEndTime failed assume DMF job: " + e.getMessage());
                        }
                        setRanking(RANK_COMPLETED);   
                 } 
                    LOG.log(Level.INFO, "job for " + getName() + ":" + jobInfo.getInfo().getId() + 
                            " was completed: "+errorMsg);                    
                    completed = true;

                } else if (isJobState(STATE_ERROR)) {
                    // The failed flag makes the group see this sub-job as an error; the remote
                    // error text becomes the failure message.
                    setRanking(RANK_ERROR);
                    LOG.log(Level.WARNING, "job for " + getName() + ":" + jobInfo.getInfo().getId() + " encountered an error");
                    clearMessage();
                    setFailed();
                    throw new ProcessFailedException(status.getStatus().getError());
                } else if (isJobState(STATE_CANCELLED)) {
                    // Returning false ends the run as cancelled without an exception.
                    setRanking(RANK_CANCELLED);
                    LOG.log(Level.INFO, "job for " + getName() + ":" + jobInfo.getInfo().getId() + " was cancelled");
                    clearMessage();
                    return false;
                }

                if (!completed) {
                    try {
                        // Between refreshes the thread sleeps JOB_REFRESH_RATE ms; an interrupt
                        // marks the job failed.
                        Thread.sleep(JOB_REFRESH_RATE);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        setFailed();
                        throw new ProcessFailedException("Job execution thread was INTERRUPTED");
                    }
                    try {
                        getCurrentJobData();
                    } catch (IOException e) {
                        e.printStackTrace();
                        LOG.log(Level.WARNING, "job for " + getName() + ":" + jobInfo.getInfo().getId() + " encountered an error");
                        clearMessage();
                        setRanking(RANK_ERROR);
                        setFailed();
                        throw new ProcessFailedException("Error getting job data from Avid Interplay Remote Upload/Download Service - " + e.getMessage());
                    }

                    LOG.log(Level.FINER, "execute - id:" + status.getStatus().getId() + "jobState:" + status.getStatus().getState() + " procState:" + getState().getTitle());
                }
            }
            // Reached only through the completed branch, which sets the flag that ends the loop.
            setProgress(100);
            clearMessage();
            return true;
        }
        /* 
         * Sets the job process priority value to that of its jobinfo priority value
         */
        private void setProcessPriority(){
            // Priority comes from the job info at the source: HIGH or MEDIUM are kept, and any
            // other string, including null, becomes LOW.
            LOG.info("***************** jobinfo setProcessPriority priority string =  " +  jobInfo.getInfo().getPriorityString());
            
            String mappedValue = RemoteUploadProcessUtils.cvtPriorityValueToString2(jobInfo.getInfo().getPriorityString());
            
            LOG.info("***************** jobinfo cvtPriorityValueToString  mappedValue=  " +  mappedValue);
            
            this.setPriority(mappedValue);
        }

        private void clearMessage() {
            this.setMessage("");
        }

        /**
         * Shows the raw remote state as the process message; clearMessage blanks it on every exit
         * from execute.
         */
        private void updateMessage() {
            String message = status.getStatus().getState();
            this.setMessage(message);
        }

        /**
         * Ignored while locked or for null. A DefaultPriorities HIGH or LOW name is sent to the
         * remote job as "HIGH" or "LOW", and anything else as "MEDIUM". The local priority takes
         * the original value's string form.
         */
        public void changePriority(Object priority) {
            if (!isPriorityLocked()) {
                if (priority != null) {
                    String newPriority = "MEDIUM";
                    if (priority.toString().equals(DefaultPriorities.HIGH.toString())) {
                        newPriority = "HIGH";
                    } else if (priority.toString().equals(DefaultPriorities.LOW.toString())) {
                        newPriority = "LOW";
                    }
                    LOG.info("Setting priority for job " + getName() + "/" + getId() + " to " + newPriority
                            + " p:\"" + priority.toString() + "\"");
                    status.changePriority(newPriority);
                    setPriority(priority.toString());
                }
            }
        }

        @Override
        public void update(@SuppressWarnings("rawtypes") Map map) {
            Object priority = map.get("priority");

            changePriority(priority);
        }

        /**
         * Deletes the remote job status when the process is disposed; the delete result is only
         * logged.
         */
        @Override
        public void dispose() {
            boolean result = false;
            
            if (this.status != null) {
                result = this.status.delete();
            }
            
            LOG.info( "## dispose : " +  getName() + " result :"+result);
        }

        @Override
        public String getType() {
            return "rnc.process";
        }

        /**
         * Example: a clip with a positive start time reads as its name followed by " (started : "
         * and the formatted time; a null clip name becomes "". jobInfo must not be null here.
         */
        @Override
        public String getName() {
            String clipName = jobInfo.getInfo().getClipName();
            if (clipName == null) {
                clipName = "";
            }
            if ((status != null) && (status.getStatus() != null)){
                long startDateLong = status.getStatus().getStartTime();
            if (startDateLong > 0) {
                clipName += " (started : " + formatDate(startDateLong) + ")";
            }
             }
            return clipName;
        }

        /**
         * Groups the process under the handler's current display label.
         */
        @Override
        public String getGroup() {
             return getProcessDisplayName();                    
        }
    }

    /**
     * User process aggregating the state, progress and priority of the sub-jobs of one group.
     */
    private class RemoteUploadGroupJobUserProcess extends UserProcess {
        
        /**
         * Same ranking values as the sub-job class, so finished groups and finished sub-jobs sort
         * together.
         */
        private final int RANK_ERROR = 4;
        private final int RANK_CANCELLED = 3;
        private final int RANK_COMPLETED_WITH_DETAILS = 2;
        private final int RANK_COMPLETED = 1;

        /**
         * wasCancelled records a cancel done by this group; isCompleted ends the execute loop and
         * lets checkForGrouping replace the group.
         */
        boolean wasCancelled = false;
        boolean isCompleted = false;
        /**
         * Set on cancel, error and interrupt exits so that the next execute resubmits cancelled or
         * failed sub-jobs; restartGroupOnly clears it to restart without that.
         */
        private boolean isRestarting = false;
        private RemoteUploadProcessHandlerImpl handler = null;
        protected String name;
        protected String groupJobId;

        public boolean getIsRestarting() {
            return this.isRestarting;
        }

        public void setIsRestarting() {
            this.isRestarting = true;
        }

        public void clearIsRestarting() {
            this.isRestarting = false;
        }

        public boolean getIsCompleted() {
            return this.isCompleted;
        }

        public void setIsCompleted() {
            this.isCompleted = true;
        }

        public String getGroupJobId() {
            return this.groupJobId;
        }
        /**
         * A copy-on-write list, so the loops over sub-jobs here run on a snapshot while
         * startProcess threads add new sub-jobs through addUserProcess.
         */
        List<RemoteUploadUserProcess> subjobs = new CopyOnWriteArrayList<>();
        /**
         * One of "running", completed, error or cancelled; it starts as running and is recomputed
         * by checkSubJobs.
         */
        private String groupState;
        private String error;
        /**
         * Becomes true once calculateAggregatePriorityFromSubJobs has seen at least one sub-job;
         * the polling loop then stops recalculating priority.
         */
        private boolean seenSubJobPriorities = false;
        private boolean isProcessIdSet = false;
        protected String processId;

        public final String getProcessId() {
            return this.processId;
        }

        /**
         * Throws on a second call; checkForGrouping sets it once, right after submitting the
         * group.
         */
        public void setProcessId(String id) throws Exception {
            if (this.isProcessIdSet == false) {
                this.isProcessIdSet = true;
                this.processId = id;
            } else {
                throw new Exception("cannot set a RemoteUploadUserProcess id twice");
            }
        }

        /**
         * The handler reference lets dispose deregister this group and getGroup read the shared
         * label.
         */
        public RemoteUploadGroupJobUserProcess(RemoteUploadProcessHandlerImpl handler, String name, String groupJobId) {
            this.handler = handler;
            this.name = name;
            this.groupJobId = groupJobId;
            this.groupState = "running";
            this.error = "One or more sub-jobs have failed";
        }

        /**
         * Membership uses equals, so the same process is never listed twice.
         */
        public void addUserProcess(RemoteUploadUserProcess process) {
            if (subjobs.contains(process) == false) {
                subjobs.add(process);
            }
        }

        public void deleteUserProcess(RemoteUploadUserProcess process) {
            if (subjobs.contains(process) == true) {
                subjobs.remove(process);
            }
        }

        /**
         * Builds an HTML list, one escaped clip name per line, of sub-jobs that completed because
         * their clip already existed; null when there are none, so no details are published.
         */
        protected String getDetailsMessage() {
            StringBuilder result = new StringBuilder();
            result.append("Some media was not uploaded<br>because they already exist at the destination:<br><br>");
            Iterator<RemoteUploadUserProcess> iter = subjobs.iterator();
            int numDetails = 0;
            while (iter.hasNext()) {
                RemoteUploadUserProcess p = iter.next();
                if (p.getAlreadyExists() == true) {
                    LOG.finer("adding message for clip " + p.getName() + " already existing");
                    result.append(escapeHtml(p.getName())); result.append("<br>");
                    ++numDetails;
                } else {
                    LOG.finer("NOT! adding message for clip " + p.getName() + " already existing");
                }
            }
            if (numDetails > 0) {
                return result.toString();
            } else {
                // Nothing to say
                return null;
            }
        }

        /**
         * Escapes the five HTML-special characters; for example a<b & "c" becomes a&lt;b &amp;
         * &quot;c&quot;. Null becomes "".
         */
        private String escapeHtml(String text) {
            if (text == null) {
                return "";
            }
            StringBuilder out = new StringBuilder(text.length());
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                switch (c) {
                    case '&': out.append("&amp;"); break;
                    case '<': out.append("&lt;"); break;
                    case '>': out.append("&gt;"); break;
                    case '"': out.append("&quot;"); break;
                    case '\'': out.append("&#39;"); break;
                    default: out.append(c);
                }
            }
            return out.toString();
        }

        /**
         * Only sub-jobs not yet completed, cancelled or in error are cancelled, through their
         * managers, so finished results are left alone.
         */
        protected void cancelSubJobs() {
            Iterator<RemoteUploadUserProcess> iter = subjobs.iterator();

            while (iter.hasNext()) {
                RemoteUploadUserProcess p = iter.next();
                if ((p.isJobState(STATE_COMPLETED) == false)
                        && (p.isJobState(STATE_CANCELLED) == false)
                        && (p.isJobState(STATE_ERROR) == false)) {
                    LOG.info("Group is attempting cancel of sub-job " + p.getName()
                            + "/" + p.getId());
                    p.getManager().cancel();
                } else {
                    LOG.fine("Group is NOT attempting cancel of sub-job " + p.getName()
                            + "/" + p.getId() + " state=" + p.getJobState());
                }
            }
        }

        /**
         * Retries every cancelled or failed sub-job through its manager; the group's own manager
         * is retried only when at least one sub-job was retried.
         */
        protected void resubmitSubJobs() {
            boolean anyJobsResubmitted = false;
            Iterator<RemoteUploadUserProcess> iter = subjobs.iterator();

            while (iter.hasNext()) {
                RemoteUploadUserProcess p = iter.next();
                if ((p.isJobState(STATE_CANCELLED)) || (p.isJobState(STATE_ERROR))) {
                    LOG.info("Group is attempting retry of sub-job " + p.getName()
                            + "/" + p.getId());
                    p.getManager().retry();
                    anyJobsResubmitted = true;
                } else {
                    LOG.fine("Group is NOT attempting retry of sub-job " + p.getName()
                            + "/" + p.getId() + " state=" + p.getJobState());
                }
            }

            if (anyJobsResubmitted == true) {
                this.getManager().retry();
            }
        }

        /**
         * Averages progress over sub-jobs with a non-negative value; for example 40, 80 and -1
         * give 120 / 2 = 60. Integer division truncates, and an empty list gives 0.
         */
        protected int getAggregateSubJobProgress() {
            Iterator<RemoteUploadUserProcess> iter = subjobs.iterator();
            int numSubs = subjobs.size();
            int aggregateProgress = 0;

            while (iter.hasNext()) {
                RemoteUploadUserProcess p = iter.next();
                JobStatus js = p.getJobStatus();
                int progress = js.getStatus().getPercentComplete();
                if (progress >= 0) {
                    aggregateProgress += progress;
                } else {
                    --numSubs;
                }
            }

            LOG.finer("Aggregate progress = " + aggregateProgress + ", numSubs = " + numSubs);
            if (numSubs > 0) {
                return aggregateProgress / numSubs;
            } else {
                return 0;
            }
        }

        /**
         * A restart path, used after this group exited cancelled, failed or interrupted, resubmits
         * sub-jobs; the fresh path only waits. Both then poll every 2 s, set aggregate progress
         * and state, and return true on completed, false on cancelled, or throw on error.
         */
        @Override
        public boolean execute() throws ProcessFailedException {

            setProgress(0);
            getContext().put("disablePriorityControl", "false");
            
            if (getIsRestarting()) {
                // Both branches clear the restart flag; only a group cancelled by itself also
                // resets wasCancelled.
                if (getGroupState().equals(STATE_CANCELLED) && (wasCancelled)) {
                    clearIsRestarting();
                    LOG.log(Level.INFO, "Restarting group from cancellation" + this.name);
                    wasCancelled = false;
                } else {
                    clearIsRestarting();
                    LOG.log(Level.INFO, "Restarting group " + this.name);
                }

                groupState = "running";
                resubmitSubJobs();

                // Priority is recomputed after the resubmit, since it may differ from what the
                // sub-jobs carried earlier.
                setPriority(this.calculateAggregatePriorityFromSubJobs());

                try {
                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    setRanking(RANK_ERROR);
                    throw new ProcessFailedException("Job execution thread was INTERRUPTED");
                }

            } else {
                try {
                    // checkForGrouping adds the first sub-job only after the group's submission
                    // returns, so the list may still be empty when a fresh run begins.
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    setRanking(RANK_ERROR);
                    throw new ProcessFailedException("Job execution thread was INTERRUPTED");
                }

                groupState = "running";
                setPriority(this.calculateAggregatePriorityFromSubJobs());
            }

            updateMessage();

            while (getIsCompleted() == false) {

                // A group cancel cancels all unfinished sub-jobs and marks the group for restart,
                // so a later retry resubmits them.
                if (getState() == ProcessState.CANCELLING) {
                    LOG.log(Level.WARNING, "Cancelling group: " + getName());
                    cancelSubJobs();
                    wasCancelled = true;
                    groupState = STATE_CANCELLED;
                    LOG.log(Level.INFO, "Cancelled group " + getName());
                    setRanking(RANK_CANCELLED);
                    this.setIsRestarting();
                    clearMessage();
                    return false;
                }

                LOG.log(Level.FINER, "waking up Group " + getName() + "p: " + this.getProgress());

                setProgress(getAggregateSubJobProgress());

                // Only recalculate the priority until the sub-job priorities have been seen
                if (seenSubJobPriorities == false) {
                    // Until some sub-job has been seen, each pass tries again; an empty list still
                    // gives MEDIUM.
                    setPriority(this.calculateAggregatePriorityFromSubJobs());
                }

                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    setRanking(RANK_ERROR);
                    this.setIsRestarting();
                    throw new ProcessFailedException("Job execution thread was INTERRUPTED");
                }

                // The sleep comes before checkSubJobs, so sub-jobs get time to report a state
                // before the group judges them.
                this.checkSubJobs();
                updateMessage();

                if (this.getGroupState().equalsIgnoreCase(STATE_COMPLETED)) {
                    LOG.log(Level.INFO, "job for group " + getName() + " was completed");
                    // Completion only ends the loop; details and 100% progress are set after it.
                    setIsCompleted();
                    setRanking(RANK_COMPLETED);
                } else if (this.getGroupState().equalsIgnoreCase(STATE_ERROR)) {
                    LOG.log(Level.WARNING, "job for group " + getName() + " encountered an error");
                    // Marking the group for restart lets a retry resubmit its failed sub-jobs; the
                    // fixed error text becomes the failure message.
                    this.setIsRestarting();
                    setRanking(RANK_ERROR);
                    clearMessage();
                    throw new ProcessFailedException(getError());
                } else if (this.getGroupState().equalsIgnoreCase(STATE_CANCELLED)) {
                    LOG.log(Level.INFO, "job for group " + getName() + " encountered cancelled job(s)");
                    this.setIsRestarting();
                    clearMessage();
                    setRanking(RANK_CANCELLED);
                    return false;
                }
            }
             setProgress(100);

            // Published only when at least one sub-job found its clip already at the destination.
            String detailsMessage = getDetailsMessage();
            if (detailsMessage != null) {
                getContext().put("detailsMessage", detailsMessage);
                getContext().put("title", "Completion Details");
                getContext().put("detailsLink", "true");
            }

            clearMessage();
            return true;
        }

        private void updateMessage() {
            this.setMessage(this.getGroupState());
        }

        private void clearMessage() {
            this.setMessage("");
        }

        @Override
        public void update(@SuppressWarnings("rawtypes") Map map) {
            
            // A UI priority change sets the group's priority and ranking, then passes the same
            // value to every sub-job not yet finished. A null value yields number 20, ranking 80,
            // and the sub-jobs ignore it.
            Object priority = map.get("priority");            
            
            String  pstring = null;
            if(priority != null)
                pstring = priority.toString();            
            LOG.info("************Setting priority for group job " + getName() + "/" + getId() + " to " + pstring);

            setPriority(pstring);
            
            int newPriority = RemoteUploadProcessUtils.cvtPriorityStringToValue2(pstring);           
                                               
            sortByPriority(newPriority);
            
            Iterator<RemoteUploadUserProcess> iter = subjobs.iterator();            
            while (iter.hasNext()) {
                RemoteUploadUserProcess p = iter.next();
                
                // Finished sub-jobs keep their priority; changePriority may still refuse a locked
                // one.
                if (!(p.isJobState(STATE_COMPLETED) || p.isJobState(STATE_ERROR) || p.isJobState(STATE_CANCELLED))) {
                    LOG.info("Setting priority for group sub-job " + getName() + "/" + getId() + " to " + pstring);
                    p.changePriority(priority);
                } else {
                    LOG.fine("NOT setting priority for group sub-job " + getName() + "/" + getId() + " to " + pstring + " state=" + p.getJobState());
                }
            }
        }


       /**
        * Example: HIGH maps to 1 and ranks 99, MEDIUM maps to 45 and ranks 55, and anything else
        * maps to 20 and ranks 80. A group that is not running gets RANK_COMPLETED.
        */
       private void sortByPriority(int priority) {
            // Running groups are ranked by the inverted priority value,
            // all others get the completed ranking
            if(groupState.equalsIgnoreCase("running"))
                //finding the oposite priority value = eg if input its 80, oposite of
                // that is 100-80 = 20 
                setRanking(100 - priority);
            else
               setRanking(RANK_COMPLETED);
        }

        /**
         * Derives the group state with running first, then error, then cancelled, then completed.
         * For example, sub-jobs completed and running give running; completed and error give
         * error. A failed flag counts as an error even if the remote state differs. With no
         * sub-jobs the group becomes completed. A cancelled group is left unchanged until
         * execute's restart path sets it running.
         */
        private void checkSubJobs() {
            boolean errors = false;
            boolean running = false;
            boolean completed = true;
            boolean cancelled = false;

            LOG.fine("Aggregate status entry is " + getGroupState() + " for " + this.getName() + "/" + this.getId());

            // Keeps a group cancel from being overwritten by sub-jobs that have not stopped yet.
            if (groupState.equalsIgnoreCase(STATE_CANCELLED)) {
                LOG.finer("Aggregate status is 'cancelled' " + this.getName() + "/" + this.getId());
                return;
            }

            Iterator<RemoteUploadUserProcess> iter = subjobs.iterator();

            while (iter.hasNext()) {
                RemoteUploadUserProcess p = iter.next();

                if (p.isJobState(STATE_COMPLETED) == false) {
                    completed = false;
                }

                if ((p.getFailed() == true) || (p.isJobState(STATE_ERROR) == true)) {
                    errors = true;
                } else if (p.isJobState(STATE_CANCELLED) == true) {
                    cancelled = true;
                } else if (p.isJobState(STATE_COMPLETED)
                        || p.isJobState(STATE_CANCELLED)) {
                    // Already counted these
                } else {
                    running = true;
                }
            }

            if (running == true) {
                groupState = "running";
            } else if (errors == true) {
                groupState = STATE_ERROR;
            } else if (cancelled == true) {
                groupState = STATE_CANCELLED;
            } else if (completed == true) {
                groupState = STATE_COMPLETED;
            }

            LOG.fine("Aggregate status exit is " + getGroupState() + " for " + this.getName() + "/" + this.getId());

            return;
        }

        /**
         * Returns the shared priority name when every sub-job agrees and MEDIUM when any two
         * differ or the group is cancelled. Example: HIGH and HIGH give HIGH with ranking 99; HIGH
         * and LOW give MEDIUM with the ranking unchanged. An empty list gives MEDIUM and ranking
         * 55.
         */
        private String calculateAggregatePriorityFromSubJobs() {
            String defaultResult = DefaultPriorities.MEDIUM.name();
            String result = defaultResult;
            boolean firstPriority = true;

            if ((groupState.equalsIgnoreCase(STATE_CANCELLED))) {
                LOG.finer("Aggregate priority calculation aborted, job is 'cancelled' "
                        + this.getName() + "/" + this.getId());
                return result;
            }

            Iterator<RemoteUploadUserProcess> iter = subjobs.iterator();

            while (iter.hasNext()) {
                // Set inside the loop, so it becomes true only when at least one sub-job exists.
                seenSubJobPriorities = true;
                RemoteUploadUserProcess p = iter.next();
                String thisPriorityName = RemoteUploadProcessUtils.cvtPriorityValueToString2(p.getJobInfo().getInfo().getPriorityString());

                if (firstPriority == true) {
                    firstPriority = false;
                    result = thisPriorityName;
                } else {
                    if (result.equals(thisPriorityName) == false) {
                        LOG.fine("Aggregate priority (" + result + ") exit is default " + defaultResult + " for " + this.getName() + "/" + this.getId());
                        // The early return skips sortByPriority, so a disagreeing group keeps its
                        // previous ranking.
                        return defaultResult;
                    }
                }
            }

            LOG.fine("**************************Aggregate priority exit is " +
                    result + " for " + this.getName() + "/" + this.getId());
            int newPriority = RemoteUploadProcessUtils.cvtPriorityStringToValue2(result);
            LOG.fine("**************************   newPriority   is " +newPriority);                                          
            sortByPriority(newPriority);  

            return result;
        }

        private String getGroupState() {
            return this.groupState;
        }

        @Override
        public void dispose() {

           // Removes the sub-job entries, reports 100% and deregisters from the handler;
           // removeGroupJob is a no-op if a newer group now owns this group ID.
           LOG.info( "#### dispose in-active GroupJob name:" + name + " and subjobs:"+subjobs.size());
           removeSubJobsFromGUI(subjobs);               
            this.setProgress(100);
            this.handler.removeGroupJob(this);
        }

        @Override
        public String getType() {
            return "rnc.process";
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public String getGroup() {
             return handler.getProcessDisplayName();    
        }

        public String getError() {
            return this.error;
        }

        /**
         * Called by a sub-job that resubmitted itself and by checkForGrouping. Clearing the
         * restart flag makes the next execute take the fresh path, so other failed sub-jobs are
         * not resubmitted; a running group is left alone.
         */
        public void restartGroupOnly() {

            if (getGroupState().equalsIgnoreCase("running") == false) {
                clearIsRestarting();
                getManager().retry();
            }
        }
    }
}
