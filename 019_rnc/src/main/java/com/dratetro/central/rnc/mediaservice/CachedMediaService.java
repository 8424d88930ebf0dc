/*
 * Keeps a time-limited cache of job records read from a DMS plugin helper and acts on single jobs
 * through that helper. Reads go through the synchronized refresh, which logs in if needed and,
 * once the update interval has passed, reloads every job for the subclass's service name, converts
 * each to a job info record carrying its batch name, and replaces the cache contents. Priority,
 * retry, cancel and delete calls go to DMS and adjust the cached record so reads agree until the
 * next refresh. Every public job call needs an active DMS login and otherwise throws
 * MediaServiceFailedException.
 */
package com.dratetro.central.rnc.mediaservice;

import com.dratetro.dms.pluginhelper.IPluginHelper2;
import com.dratetro.dms.pluginhelper.PluginHelper2;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobError;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobStatus;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class CachedMediaService implements IMediaService{
	protected static final Logger s_logger = Logger.getLogger(CachedMediaService.class.getPackage().getName());
	//--------------------------------------------------------------------
	// Static
	//--------------------------------------------------------------------
	public static final String  DEFAULT_DMS_HOST     = "127.0.0.1";
	public static final String  DEFAULT_DMS_USERNAME = "Administrator";
	public static final String  DEFAULT_DMS_PWD      = "<DMS_PASSWORD>";
	
	/** DMS update interval in millseconds */
	private long updateDMSInterval=10000;
	/** DMS update interval in millseconds */
	public long getUpdateDMSInterval(){
		return updateDMSInterval;
	}
	/** DMS update interval in millseconds */
	public void setUpdateDMSInterval(long updateDMSInterval){
		this.updateDMSInterval=updateDMSInterval;
	}

	//--------------------------------------------------------------------
	// Members
	//--------------------------------------------------------------------
	private IPluginHelper2 dms;
	/**
	 * Host and user of the last successful login, shown by toString; null before any login and
	 * after logout.
	 */
	private String serverName;
	private String userName;
	private String encryptedPWD;
	
	/*A cache map serve two purpose:
	 * 1st time we populate from calling ListJobInfo and cache the objects
	 * 2nd subsequent call we use the object from ListJobInfo */
	private ConcurrentHashMap<String, IMediaServiceJobInfo> cacheMap=null;
	/**
	 * Batch id to batch name, kept across refreshes so each batch is asked for once; cleared
	 * whenever it holds more than 100 entries to bound its size.
	 */
	private HashMap<String,String> batchJobNameMap=new HashMap<String,String>();
	
	/** Return the last time DMS was actually updated */
	public long getLastDMSUpdatedTime(){
		return lastDMSUpdatedTime;
	}

	/**
	 * Epoch milliseconds of the last refresh attempt; zero forces the next read to refresh.
	 */
	private long lastDMSUpdatedTime=0;
	/**
	 * Only obtains the plugin helper without logging in; any failure is wrapped so subclasses see
	 * a single exception type.
	 */
	protected CachedMediaService()  throws MediaServiceFailedException  {
		try{
			dms=PluginHelper2.instance();
		}
		catch(Exception dmce){
			throw new MediaServiceFailedException(dmce);
		}
	}

	
	/**
	 * Logs out and logs back in to reestablish the DMS connection.
	 * If the logout fails, a fresh plugin helper instance is taken before logging in again.
	 */
	private void resetAndReconnect(){
		s_logger.log(Level.INFO,"Reset and reconnect");
		// If logout throws, the old helper is dropped for a fresh instance and the thread waits
		// ten seconds before logging in; an interrupt ends the wait early and the interrupt flag
		// is restored for callers.
		try{
			dms.logout();
		}
		catch(Exception dmsce){
			s_logger.log(Level.INFO,"Logout error:"+dmsce);
			dms=PluginHelper2.instance();
			try{
				Thread.sleep(10000);
			}
			catch(InterruptedException ie){
				Thread.currentThread().interrupt();
			}
		}
		// Logs in again with the class's default host and user.
		login();		
	}
	
	/**
	 * Synchronized so concurrent readers cannot refresh or clear the cache at the same time.
	 */
	private synchronized void updateIfNeeded(){
		s_logger.log(Level.INFO,"Calling updateIfNeeded");
		if(!dms.isLogin())
			login();
		
		try{
			long now=System.currentTimeMillis();
			long elapseTime=now-lastDMSUpdatedTime;
			// With the default interval of 10000, a last refresh at 1000 and now at 11500 gives
			// 10500, so it refreshes; at 11000 the elapsed 10000 is not greater and the cache is
			// reused.
			if (cacheMap==null || lastDMSUpdatedTime==0 || elapseTime>updateDMSInterval){
				List<JobInfo> jobList=Collections.emptyList();
				// Stamped before the query, so a failed ListJobInfo still counts as a refresh:
				// jobList stays empty, the cache is cleared below, and reads see no jobs until the
				// interval passes again.
				lastDMSUpdatedTime=now;
				try{
					jobList=dms.ListJobInfo(getDMSServiceName());
				}
				catch(Exception e){
					s_logger.log(Level.SEVERE,"DMS ListJobInfo exception",e);
					resetAndReconnect();
				}
				
				// The map is created once and cleared afterwards, so collections handed out
				// earlier by getAllJobsInfo see the new contents.
				if (cacheMap==null)
					cacheMap=new ConcurrentHashMap<String, IMediaServiceJobInfo>(jobList.size());
				else
					cacheMap.clear();
				s_logger.info("Query DMS status found : "+jobList.size());
				
				if (batchJobNameMap.size()>100)
					batchJobNameMap.clear();

				// Records that toBGTranscodeJob returns as null are left out of the cache.
				for (JobInfo jobInfo : jobList){
					DefaultServiceJobInfo info=toBGTranscodeJob(jobInfo);
					if (info!=null){
						  String  id=(String)info.getValue(IMediaServiceJobInfo.JOB_ID);
						  cacheMap.put(id, info);
					}
				}
    		}
    	}
    	catch(Exception dmce){
    		// Any failure in the refresh, including one from resetAndReconnect, reaches callers as
    		// MediaServiceFailedException.
    		s_logger.log(Level.SEVERE,"updateIfNeeded failed",dmce);
    		throw new MediaServiceFailedException(dmce);
    	}	
	}

	private DefaultServiceJobInfo toBGTranscodeJob(JobInfo jobInfo){
		DefaultServiceJobInfo info=toServiceJobInfoInfo(jobInfo);
		String  jobName=(String)info.getValue(IMediaServiceJobInfo.JOB_DISPLAY_NAME);
		// Jobs whose display name starts with either prefix are filtered out by returning null.
		if (jobName.startsWith("DMF-")||jobName.startsWith("(Sphere):")){
			return null;
		}

		String  batchID=(String)info.getValue(IMediaServiceJobInfo.JOB_GROUP_ID);
		String batchName=null;
		
		if (batchJobNameMap.size()>100){
			batchJobNameMap.clear();
		}
		
		// A failed or null lookup is not stored, so that batch is queried again on the next
		// conversion.
		if (!batchJobNameMap.containsKey(batchID)){

			s_logger.info("GET GROUP id="+batchID);
			try{
				JobInfo batchJob=dms.GetJobInfo(batchID);
				if (batchJob!=null){
					batchName=batchJob.getName();
					s_logger.info("Query batch name : "+batchName);
					batchJobNameMap.put(batchID, batchName);
				}
			}catch(Exception ignored){
				/* the job display name is used as the batch name below */
			}

		}
		else{
			batchName=batchJobNameMap.get(batchID);
			s_logger.info("Found in cache, batch name : "+batchName);
		}
		// Falls back to the job's own display name, which toServiceJobInfoInfo always sets, at
		// worst to an empty string.
		if (batchName==null)
			batchName=(String)info.getValue(IMediaServiceJobInfo.JOB_DISPLAY_NAME);
		info.setValue(IMediaServiceJobInfo.JOB_GROUP_DISPLAY_NAME, batchName);
		return info;
	}

	public Collection<IMediaServiceJobInfo> getAllJobsInfo()
	{
		// Login is checked before the refresh even though the refresh could log in itself, so
		// callers must log in first.
		if(!dms.isLogin())
			throw new MediaServiceFailedException(this+" is not login to DMS");
		updateIfNeeded();
		// Returns the live values view of the concurrent map rather than a copy, so later
		// refreshes change what the caller sees.
		return cacheMap.values();
	}
	private DefaultServiceJobInfo toServiceJobInfoInfo(JobInfo dmsJobInfo){
		DefaultServiceJobInfo result=new DefaultServiceJobInfo();
		String sid=dmsJobInfo.getID().toString();
		result.setValue(IMediaServiceJobInfo.JOB_ID,sid);
		String bid=dmsJobInfo.getBatchID().toString();
		result.setValue(IMediaServiceJobInfo.JOB_GROUP_ID,bid);
		String name=dmsJobInfo.getName()==null?"":dmsJobInfo.getName();
		result.setValue(IMediaServiceJobInfo.JOB_DISPLAY_NAME,name);

		JobStatus js=dmsJobInfo.getJobStatus();
		// Percent done is truncated to a whole number, for example 57.9 becomes "57"; a job
		// without a status reads "0".
		result.setValue(IMediaServiceJobInfo.JOB_PERCENT_COMPLETED,js==null?"0":Integer.toString((int)js.getPercentDone()));
		
		String status=dmsJobInfo.getStateName()==null?"":dmsJobInfo.getStateName();
		String details=status==null?"":status.toString();
		
		s_logger.info("DMS jobid:"+sid+" bid: "+bid+" Name:"+dmsJobInfo.getName()+" status:"+status);

		// A History state is split by its error: a non-empty description marks it Error with that
		// description as details, anything else marks it Completed with the status detail; the DMS
		// record's state is set to the matching STATUS key, 4 or 3.
		if (status.equalsIgnoreCase("History")){
			JobError jobError=dmsJobInfo.getJobError();
	
			if (jobError!=null && jobError.iDescription!=null && !jobError.iDescription.equals("")	){
				dmsJobInfo.setState(4);
				status="Error";
				details=jobError!=null ? jobError.iDescription : status.toString();
			}
			else{
				dmsJobInfo.setState(3);
				status="Completed";
				details=js!=null ? js.iStatusDetail  : status.toString();
			}
		}
		
		result.setValue(IMediaServiceJobInfo.JOB_STATUS,status);
		result.setValue(IMediaServiceJobInfo.JOB_DETAILS,details);
		// Times are set only when present because setValue rejects null values.
		if (dmsJobInfo.getStartTime()!=null)
			result.setValue(IMediaServiceJobInfo.JOB_START_TIME,dmsJobInfo.getStartTime());
		if (dmsJobInfo.getCompleteTime()!=null)
			result.setValue(IMediaServiceJobInfo.JOB_COMPLETED_TIME,dmsJobInfo.getCompleteTime());
		result.setValue(IMediaServiceJobInfo.Priority,dmsJobInfo.getPriority());
		return result;
	}
	
	
	public boolean setPriority(String jobid,int priority) throws  MediaServiceFailedException{
		if (jobid==null)
			throw new IllegalArgumentException("MediaServiceJobID is null");
		if(!dms.isLogin())
			throw new MediaServiceFailedException(this+" is not login to DMS");
		try{
			dms.setJobPriority(jobid, priority);
			// The cache is absent until a read has refreshed it; the DMS change is still made and
			// true returned.
			IMediaServiceJobInfo jinfo=cacheMap==null?null:cacheMap.get(jobid);
			if (jinfo!=null)
				jinfo.setValue(IMediaServiceJobInfo.Priority, priority);
		    return true;
    	}
    	catch(Exception dmce){
    		s_logger.info(getName()+" failed to setPriority on job:"+jobid);
    		throw new MediaServiceFailedException(dmce);
    	}
	}

	
	
	public IMediaServiceJobInfo getJobInfo(String jobid)  throws  MediaServiceFailedException{
		if (jobid==null)
			throw new IllegalArgumentException("MediaServiceJobID is null");
		try{
			if(!dms.isLogin())
				throw new MediaServiceFailedException(this+" is not login to DMS");			

			updateIfNeeded();
			IMediaServiceJobInfo result=cacheMap.get(jobid);
			
			// A missing id is logged and returned as null rather than thrown.
			if (result==null)
			    s_logger.log( Level.SEVERE,getName()+"******* getJobInfo job no longer exists id: "+jobid);
			return result;
    	}
    	catch(Exception dmce){
    		// The not-logged-in exception raised inside the try also lands here and is wrapped in
    		// a second MediaServiceFailedException.
    		s_logger.log( Level.SEVERE,getName()+" failed to get DMS jobInfo on job:"+jobid,dmce);
    		throw new MediaServiceFailedException(dmce);
    	}
	}

	public boolean deleteJob(String id) throws MediaServiceFailedException{
		if (id==null)
			throw new IllegalArgumentException("MediaServiceJobID is null");

		if(!dms.isLogin())
			throw new MediaServiceFailedException(this+" is not login to DMS");

		Vector<String> v=new Vector<String>();
		v.add(id);
		try{
			// The cache entry is removed before the DMS call, so it stays gone until the next
			// refresh even if the delete fails.
			if (cacheMap!=null)
				cacheMap.remove(id);
			HashMap<String, DMSResult> result= dms.deleteJobs(v);
			 DMSResult dmsResult=result.get(id);
			 // No result for the id counts as success; otherwise only the UI string "true" does.
			 return dmsResult==null ? true : "true".equals( dmsResult.GetUIString())?true:false;
		}
		catch (InvocationTargetException ite){
			  // Unwraps reflective call failures so the carried cause is the DMS error itself.
			  throw new MediaServiceFailedException(ite.getTargetException());
		}
		catch (Exception dmce){
			throw new MediaServiceFailedException(dmce);
		}
		
	}
    public boolean retryJob(String id) throws MediaServiceFailedException{
    	if (id==null)
    		throw new IllegalArgumentException("id is null");

		if(!dms.isLogin())
			throw new MediaServiceFailedException(this+" is not login to DMS");
		try{
			DMSResult dmsResult= dms.RetryJob(id);
			if (dmsResult!=null)
				dmsResult.GetUIString();
			// Retry also accepts "No Error" as success, unlike delete and cancel.
			boolean returnResult = dmsResult==null ? true : "true".equals( dmsResult.GetUIString())||"No Error".equals(dmsResult.GetUIString())?true:false;
			// Reflect the retry in the cached entry until the next DMS refresh
			if (returnResult){
				IMediaServiceJobInfo jinfo=cacheMap==null?null:cacheMap.get(id);
			
				if (jinfo!=null ){
					
					// The cached record is reset to look like a freshly started job until the next
					// refresh replaces it.
					jinfo.setValue(IMediaServiceJobInfo.JOB_PERCENT_COMPLETED, "0");
					jinfo.setValue(IMediaServiceJobInfo.JOB_STATUS, "Processing");
					jinfo.setValue(IMediaServiceJobInfo.JOB_DETAILS, "");	
					jinfo.setValue(IMediaServiceJobInfo.JOB_START_TIME, new Date());
					jinfo.setValue(IMediaServiceJobInfo.JOB_COMPLETED_TIME, "");
				}
				
			}
			return returnResult;

		}
		catch (Exception dmce){
			throw new MediaServiceFailedException(dmce);
		}
    }

	
    public boolean cancelJob(String id) throws MediaServiceFailedException{
    	if (id==null)
    		throw new IllegalArgumentException("id is null");

		if(!dms.isLogin())
			throw new MediaServiceFailedException(this+" is not login to DMS");
		try{
			Vector<String> v=new Vector<String>();
			v.add(id);
			 HashMap<String, DMSResult> result= dms.cancelJobs(v);
			 DMSResult dmsResult=result.get(id);
			 boolean returnResult = dmsResult==null ? true : "true".equals( dmsResult.GetUIString())?true:false;
					 
			if (returnResult ){
				IMediaServiceJobInfo jinfo=cacheMap==null?null:cacheMap.get(id);
			
				if (jinfo!=null ){
					
					// A cancelled job shows 100 percent in the cache.
					jinfo.setValue(IMediaServiceJobInfo.JOB_PERCENT_COMPLETED, "100");
					jinfo.setValue(IMediaServiceJobInfo.JOB_STATUS, "Cancelled");
					jinfo.setValue(IMediaServiceJobInfo.JOB_DETAILS, "");	
				}
				
			}
			 return returnResult;
		}
		catch (InvocationTargetException ite){
			  throw new MediaServiceFailedException(ite.getTargetException());
		}
		catch (Exception dmce){
			throw new MediaServiceFailedException(dmce);
		}
    }
	
	private int login( String hostname,String uname,String pwd) throws MediaServiceFailedException{
		// Empty host or user is rejected; when already logged in it returns 0 without comparing
		// the arguments to the current session.
		if (hostname.length()==0 || uname.length()==0)
			throw new IllegalArgumentException("null input");

		if(dms.isLogin())
			return 0;

		try{
			s_logger.info("Login to DMS hostname:"+hostname+" username:"+uname); 
			String encryptedPWD=pwd;
			dms.login(getName(),hostname,uname,pwd, Boolean.TRUE);	
			// Host and user are recorded only after the login call returns normally.
			this.serverName=hostname;
			this.userName=uname;
			this.encryptedPWD=encryptedPWD;
			return 0;
		}
		 catch (InvocationTargetException ite){
			  throw new MediaServiceFailedException(getName()+" failed to login to DMS server:"+hostname+":"+ite.getTargetException());
		 }
		 catch (Exception dmce){
			 throw new MediaServiceFailedException(getName()+" failed to login to DMS server:"+hostname+":"+dmce);
		}
	}
	
	public  int login()  throws MediaServiceFailedException{
		return login(DEFAULT_DMS_HOST,DEFAULT_DMS_USERNAME,DEFAULT_DMS_PWD);
	}
	
	public int login(IMediaServiceJobInfo info) throws MediaServiceFailedException{		
		if (info==null)
			throw new IllegalArgumentException("IMediaServiceJobInfo is null");
		
		// Each of the three fields must be present, since getValue throws NoSuchFieldError for a
		// missing key.
		return login((String)info.getValue(IMediaServiceJobInfo.MSHOSTNAME),
                     (String)info.getValue(IMediaServiceJobInfo.MSUSERNAME),
                     (String)info.getValue(IMediaServiceJobInfo.MSPASSWORD));
	}
	public int logout() throws MediaServiceFailedException{
		// Not logged in returns 0 with no call; recorded host and user are cleared only after
		// logout succeeds.
		if (!dms.isLogin())
			return 0;
		try{
			dms.logout();	
			encryptedPWD=null;
			userName=null;
			serverName=null;
		}
		catch (InvocationTargetException ite){
			  throw new MediaServiceFailedException(ite.getTargetException());
		}
		catch (Exception dmce){
			throw new MediaServiceFailedException(dmce);
		}
		return 0;
	}
	
	protected abstract String getDMSServiceName();
	/**
	 * Name given to DMS at login and used in log messages; subclasses may override it, and by
	 * default it is the service name.
	 */
	protected String getName(){return getDMSServiceName();}

	
	@Override
	protected void finalize() throws Throwable {
		try{
			// Clears the UI callback and logs out when the object is collected; super.finalize
			// runs even if either throws.
			dms.SetUICallBack(null);
			logout();
		}
		finally {
			super.finalize();
		}
	}
	
	public String toString(){
		StringBuilder buf=new StringBuilder();
		// Host and user print as null before login and after logout.
		buf.append("DMS host:").append(serverName).append(" username=").append(userName).append(" service:").append(getName());
		return buf.toString();
	}
	
}
