package com.dratetro.workgroup.abplugins.util;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.common.PluginClassLoader;

/**
 * Wraps PluginHelper through reflection and keeps the login state of one session. Parameter
 * lookups come from an optional parameters.properties file.
 */
public class DMSHelper
{
	// a simple logging facility
	private static final Logger LOG = Logger.getLogger(DMSHelper.class.getName());

	// quality string definitions
	public static String QUALITY_HIGHEST = "Highest";
	public static String QUALITY_LOWEST = "Lowest";
	public static String QUALITY_CURRENT = "Current";

	// possible job states
	public static String JOBSTATE_LIMBO = "Limbo";
	public static String JOBSTATE_PENDING = "Pending";
	public static String JOBSTATE_PROCESSING = "Processing";
	public static String JOBSTATE_COMPLETED = "Completed";
	public static String JOBSTATE_ERROR = "Error";
	public static String JOBSTATE_PAUSED = "Paused";
	public static String JOBSTATE_HISTORY = "History";
	public static String JOBSTATE_CANCELLED = "Cancelled";

	// parameter key names for DMS jobs
	public static final String KEYNAME_SERVICE = "Service";
	public static final String KEYNAME_SOURCE_SERVER = "Source_Server";
	public static final String KEYNAME_DESTINATION_SERVER = "Destination_Server";
	public static final String KEYNAME_DESTINATION_PATH = "Destination_Path";
	public static final String KEYNAME_DESTINATION_WORKSPACE = "Destination_Workspace";
	public static final String KEYNAME_QUALITY = "Quality";

	// some possible jobspace parameters
	public static final String KEYNAME_PROFILE = "profile";
	public static final String KEYNAME_PARMS = "parms";
	public static final String KEYNAME_ASSET_MOBIDS = "asset_mobids";
	public static final String KEYNAME_ASSET_MONIKERS = "asset_monikers";
	public static final String KEYNAME_ASSET_UNIQUE_MOBIDS = "asset_unique_mobids";
	public static final String KEYNAME_PARTIAL = "Partial";

	// external parameters properties
	protected Properties m_paramProperties = new Properties();

	// the PluginHelper instance, accessed through reflection
	protected Object mDMS = null;
	protected boolean connected = false;
	protected String userName = "";
	protected String password = "";
	protected String serverName = "";
	protected String applicationName = "";

	/**
	 * Resolved once per class load and shared by all instances; each instance keeps its own
	 * PluginHelper reference and session fields.
	 */
	protected static Class mDMSClass = null;
	protected static Method mDMSInstanceMethod = null;
	protected static Method mDMSLoginMethod = null;
	protected static Method mDMSLogoutMethod = null;
	protected static Method mDMSSubmitJobMethod = null;
	protected static Method mDMSGetProfilesMethod = null;
	protected static Method mDMSGetProfileParameterValueMethod = null;
	protected static Method mDMSGetProfileParametersMethod = null;
	protected static Method mDMSGetJobStatesMethod = null;
	protected static Method mDMSDeleteJobsMethod = null;
	protected static boolean mLoadedOk = false;

    /* use reflection to instantiate the PluginHelper class. */
    static
    {
	    try
    	{
        	// PluginHelper is resolved by name through the plugin class loader and only reached by
        	// reflection. Catching Throwable means a missing class or method, including a linkage
        	// error, is only logged and leaves mLoadedOk false, so this class still initializes.
        	mDMSClass = Class.forName("com.dratetro.dms.pluginhelper.PluginHelper",true,PluginClassLoader.getInstance());
	        if(mDMSClass != null)
    	    {
        		// get the methods we'll need for accessing it
        		Class[] instanceargs = new Class[]{};
        		mDMSInstanceMethod = mDMSClass.getDeclaredMethod("instance", instanceargs);
        		// getDeclaredMethod needs the exact declared parameter types, so the last login
        		// parameter must match Boolean, not boolean.
        		Class[] loginargs = new Class[]{String.class, String.class, String.class, String.class, Boolean.class};
        		mDMSLoginMethod = mDMSClass.getDeclaredMethod("login", loginargs);
        		mDMSLogoutMethod = mDMSClass.getDeclaredMethod("logout");
        		Class[] submitargs = new Class[]{HashMap.class};
        		mDMSSubmitJobMethod = mDMSClass.getDeclaredMethod("submitBatch", submitargs);
				Class[] profileargs = new Class[]{String.class};
				mDMSGetProfilesMethod = mDMSClass.getDeclaredMethod("getProfileNames", profileargs);
				Class[] profilNameValueargs = new Class[]{String.class, String.class};
				mDMSGetProfileParametersMethod = mDMSClass.getDeclaredMethod("getProfileParameters", profilNameValueargs);
				Class[] profilValueargs = new Class[]{String.class, String.class, String.class};
				mDMSGetProfileParameterValueMethod = mDMSClass.getDeclaredMethod("getProfileParameterValue", profilValueargs);
        		Class[] jobstateargs = new Class[]{Vector.class};
        		mDMSGetJobStatesMethod = mDMSClass.getDeclaredMethod("getJobStates", jobstateargs);
        		Class[] deleteargs = new Class[]{Vector.class};
        		mDMSDeleteJobsMethod = mDMSClass.getDeclaredMethod("deleteJobs", deleteargs);
        		// Set only after every lookup succeeded; one missing method leaves every
        		// delegating call throwing the FailedInitialization exception.
        		mLoadedOk = true;
    	    }
    	}
    	catch (Throwable e)
    	{
			LOG.log(Level.SEVERE, "DMSHelper::static, Plug-in FAILED to initialize properly",e);
	    }
    }

	public DMSHelper()
	{
		// Everything below, including reading the parameters file, only runs when the static lookup
		// succeeded; otherwise mDMS stays null and m_paramProperties stays empty.
		if(mLoadedOk)
		{
			try
			{
				// A failure here clears the static mLoadedOk, so every DMSHelper created
				// afterwards reports a failed initialization, and so does every later call on
				// existing instances. The properties file below is still read.
				mDMS = mDMSInstanceMethod.invoke(mDMSClass);
			}
			catch(Exception e)
			{
				LOG.log(Level.SEVERE, "DMSHelper::DMSHelper, caught exception creating PluginHelper instance",e);
				mLoadedOk = false;
			}
			// get the external parameters properties
			m_paramProperties = new Properties();
			
			// look in the working directory first, then in the jar directory
			File f = new File("parameters.properties");
			// Both paths are relative, so they resolve against the working directory; the first
			// existing file wins and the other is never read.
			if(!f.exists())
			{
				f = new File("jar/parameters.properties");
			}
			if(f.exists())
			{
				try
				{
					FileInputStream inputStream = new FileInputStream( f );
					// The inner finally closes the stream even when load throws. An IOException
					// from opening, loading or closing is logged below, and whatever entries were
					// read are kept.
					try
					{
						m_paramProperties.load( inputStream );
					}
					finally
					{
						inputStream.close();
					}
				}
				catch(IOException e)
				{
					LOG.log(Level.SEVERE, "Failed to read "+f,e);
				}
			}
			else
			{
				// With no file the properties stay empty, so lookups return null or an empty
				// result.
				LOG.log(Level.FINE, "File: "+f+" not found");
			}
		}
	}
 
    /**
     * Returns the property value if one exists for the given key in the parameters config file, return null if it
     * doesn't 
     * @param key input key for lookup
     * @return Object value if exists, null otherwise 
     */  
    public Object getDMSProperty(String key)
    {
    	return m_paramProperties.get(key);
    }
    
    /**
     * Returns a map (key, value) of all dms properties start with the config file key prefixKey
     * @param prefixKey key prefix lookup, starts with 
     * @see java.lang.String#startsWith
     * @return Map<String, Object> map of all key values pair if any exists, empty Map otherwise 
     */
    public Map<String, Object> getDMSPropertyMap(String prefixKey)
    {
    	Map<String, Object> properties = new HashMap<String, Object>();
    	Iterator<Map.Entry<Object, Object>> iter = m_paramProperties.entrySet().iterator();
    	while(iter.hasNext()){
    		Map.Entry<Object, Object> entry = iter.next();
    		// Non-String keys, which only Map-style puts can add, are skipped. An empty prefix
    		// matches every String key, and a null prefix makes startsWith throw
    		// NullPointerException. The returned HashMap has no defined order.
    		if (entry.getKey() instanceof String){
	    		String key = (String)entry.getKey();
	    		if (key.startsWith(prefixKey)){
	    			properties.put(key, entry.getValue());
	    		}
    		}
    	}
    	return properties;
    }

    /**
     * Returns a list of all values for a given key prefix, assumes keys have an increasing index e.g key0, key1,
     * key2... for example
     * <code>
     *     key0=c1, key1=c2, key2=c3, key3=c4, key4=c5
     *     --> getDMSPropertyList("key")= [c1, c2, c3, c4, c5 ]
     *     --> getDMSPropertyList("abc")= [ ] (empty list)
     * 
     * </code>
     * Indexes from 0 up to the number of properties are looked up; missing entries are skipped.
     * @param prefixKey key to be contained in the property file entry key
     * @return The list of all entries for the given keys, or empty list when non exist
     */
    public List<Object> getDMSPropertyList(String prefixKey)
    {
    	// A null prefix returns an immutable empty list instead of looking up "null0", "null1" and
    	// so on.
    	if (prefixKey == null){
    		return Collections.emptyList();
    	}
    	List<Object> list = new ArrayList<Object>();
    	// The bound is the total number of properties, not the highest index, so an index at or
    	// above that count is never looked up. With three entries key0, key1 and key5, only key0
    	// to key2 are tried, and the result holds the values of key0 and key1. Missing indexes in
    	// between are skipped, and values come out in index order.
    	for(int i = 0; i < m_paramProperties.size(); i++){
    		// The index is appended as a plain decimal, so "key" and 2 give "key2"; a padded key
    		// such as "key02" is never matched.
    		Object key = m_paramProperties.get(prefixKey + i);
    		if (key != null)
    			list.add(key);
    	}
    	return list;
    }
   
    /**
     * @return True if everything is kosher, false is something bad happened on
     * static initialization.
     */
	public static boolean loadedOk()
	{
		return mLoadedOk;
	}

	/**
	 * Calls PluginHelper.login() with the user name and encrypted password of the given authentication.
	 */
    public void login(String appName, String host, UserAuthentification auth) throws Exception
    {
    	// Every delegating method repeats this check because mDMS and the Method handles are null
    	// when loading failed.
    	if(!loadedOk())
    		throw new Exception(InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.util.DMSHelper.FailedInitialization"));

		// Boolean.TRUE tells login that the password is already encrypted.
		login(appName, host, auth.getUserName(), auth.getEncryptedPassword(), Boolean.TRUE);
    }

    public void login(String appName, String host, String user, String password,Boolean pwdEncrypted) throws Exception
    {
    	if(!loadedOk())
    		throw new Exception(InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.util.DMSHelper.FailedInitialization"));

	    // The service sees the application name with " Plug-in" appended, e.g. "PluginHelperTest"
	    // becomes "PluginHelperTest Plug-in", while applicationName keeps the bare name.
	    Object[] methodArgs = new Object[]{appName + " Plug-in", host, user, password, pwdEncrypted};
		// A failure inside PluginHelper arrives wrapped in InvocationTargetException and
		// propagates. The fields below are set only after this returns, so a failed login leaves
		// the previous state untouched.
		mDMSLoginMethod.invoke(mDMS, methodArgs);

		// if we got here, we got logged in
        connected = true;
        userName = user;
        // Stored exactly as passed, so after the UserAuthentification overload this holds the
        // encrypted form, and getPassword returns that.
        this.password = password;
        serverName = host;
        applicationName = appName;
    }

    public void logout() throws Exception
    {
    	if(!loadedOk())
    		throw new Exception(InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.util.DMSHelper.FailedInitialization"));

		// The session fields are reset only when logout returns normally; if it throws, connected
		// stays true.
		mDMSLogoutMethod.invoke(mDMS);

		// if we got here, we got logged out
        connected = false;
        userName = "";
        password = "";
        serverName = "";
        applicationName = "";
    }

    public Vector getProfileNames(String serviceName) throws Exception
    {
    	if(!loadedOk())
    		throw new Exception(InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.util.DMSHelper.FailedInitialization"));

		Vector profileNames = new Vector();

		Object[] methodArgs = new Object[]{serviceName};
		profileNames = (Vector)mDMSGetProfilesMethod.invoke(mDMS, methodArgs);

		return profileNames;
    }

    public Map getProfileParameters(String serviceName, String profileName) throws Exception
    {
    	if(!loadedOk())
    		throw new Exception(InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.util.DMSHelper.FailedInitialization"));

		Map profileValues = new HashMap();

		Object[] methodArgs = new Object[]{serviceName, profileName};
		profileValues = (Map)mDMSGetProfileParametersMethod.invoke(mDMS, methodArgs);

		return profileValues;
    }

	public String getProfileParameterValue(String serviceName, String profileName, String parameterName) throws Exception
    {
    	if(!loadedOk())
    		throw new Exception(InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.util.DMSHelper.FailedInitialization"));

		Object[] methodArgs = new Object[]{serviceName, profileName, parameterName};
		// The result is cast, so a non-String return raises ClassCastException.
		return (String)mDMSGetProfileParameterValueMethod.invoke(mDMS, methodArgs);
	}

    public Vector submitBatch(HashMap jobArgs) throws Exception
    {
    	if(!loadedOk())
    		throw new Exception(InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.util.DMSHelper.FailedInitialization"));

		Object[] methodArgs = new Object[]{jobArgs};
		// The returned job ids are what getJobStates and deleteJobs take as their Vector argument.
		Vector jobids = (Vector)mDMSSubmitJobMethod.invoke(mDMS, methodArgs);

		return jobids;
    }

    public HashMap getJobStates(Vector jobIDs) throws Exception
    {
    	if(!loadedOk())
    		throw new Exception(InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.util.DMSHelper.FailedInitialization"));

		Object[] methodArgs = new Object[]{jobIDs};
		// main reads this as job id to state name; the JOBSTATE constants list the state names.
		HashMap jobStates = (HashMap)mDMSGetJobStatesMethod.invoke(mDMS, methodArgs);

		return jobStates;
    }

    public HashMap deleteJobs(Vector jobIDs) throws Exception
    {
    	if(!loadedOk())
    		throw new Exception(InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.util.DMSHelper.FailedInitialization"));

		Object[] methodArgs = new Object[]{jobIDs};
		// main reads each value as a Boolean result per job id.
		HashMap results = (HashMap)mDMSDeleteJobsMethod.invoke(mDMS, methodArgs);

		return results;
    }

    /**
     * Manual check against a live service. Each job block has its own try, so a failure in one
     * still lets later jobs and the logout run; a failed login returns before any job.
     */
    public static void main(String[] args)
    {
		LOG.log(Level.FINE, "Testing PluginHelper...");

		DMSHelper dms = null;

		try
		{
			dms = new DMSHelper();
			// false marks the password as not encrypted.
			dms.login("PluginHelperTest", "dms-host.example", "Administrator", "PASSWORD_PLACEHOLDER", new Boolean(false));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return;
		}

    	HashMap jobargs = new HashMap();
    	HashMap items = new HashMap();

    	// all jobs take a service, source server and destination path,
    	// the rest are service specific.
		items.put("1|4E1975E2-C8A5-45B5-8C1E-727188CBB97B|*|1158|*","CaptureTests.03.new.01");
		HashMap parms = new HashMap();
		parms.put("Service", "com.dratetro.dms.archive");
		parms.put("Source_Server","source-server.example");
		parms.put("Destination_Path", "AvidAM/Incoming Media");
		parms.put("Destination_Server","archive-server.example");
		parms.put("TargetVideoQuality", "Highest");
		jobargs.put("asset_monikers", items);
		jobargs.put("parms", parms);

		try
		{
			LOG.log(Level.FINE, "Submitting Archive Job...");
			Vector v = dms.submitBatch(jobargs);

			HashMap jobs = dms.getJobStates(v);
			Set jobids = jobs.keySet();
			Iterator it = jobids.iterator();
			while(it.hasNext())
			{
				String jobid = (String)it.next();
				String state = (String)jobs.get(jobid);
				LOG.log(Level.FINE, "Archive Job: "+jobid+", State: "+state);
			}

			HashMap results = dms.deleteJobs(v);
			jobids = results.keySet();
			it = jobids.iterator();
			while(it.hasNext())
			{
				String jobid = (String)it.next();
				Boolean result = (Boolean)results.get(jobid);
				LOG.log(Level.FINE, "Delete Job: "+jobid+", Result: "+result);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

    	jobargs = new HashMap();
    	items = new HashMap();

    	// all jobs take a service, source server and destination path,
    	// the rest are service specific.
		items.put("1|2763674A-AD63-4577-89F4-2DB000B97F03|*|1434|*","My Clip Name 2");
		items.put("1|2763674A-AD63-4577-89F4-2DB000B97F04|*|1434|*","My Clip Name 3");
		parms = new HashMap();
		parms.put("Service", "com.dratetro.dms.archive");
		parms.put("Source_Server","media-server.example");
		parms.put("Destination_Path", "AvidAM\\Bin1");
		parms.put("Destination_Server","media-server.example");
		parms.put("Quality", "Highest");
		jobargs.put("parms", parms);
		jobargs.put("asset_monikers", items);

		try
		{
			LOG.log(Level.FINE, "Submitting Archive Job...");
			Vector v = dms.submitBatch(jobargs);

			HashMap jobs = dms.getJobStates(v);
			Set jobids = jobs.keySet();
			Iterator it = jobids.iterator();
			while(it.hasNext())
			{
				String jobid = (String)it.next();
				String state = (String)jobs.get(jobid);
				LOG.log(Level.FINE, "Archive Job: "+jobid+", State: "+state);
			}

			HashMap results = dms.deleteJobs(v);
			jobids = results.keySet();
			it = jobids.iterator();
			while(it.hasNext())
			{
				String jobid = (String)it.next();
				Boolean result = (Boolean)results.get(jobid);
				LOG.log(Level.FINE, "Delete Job: "+jobid+", Result: "+result);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}


		
		// Now for a restore.
		jobargs = new HashMap();
		parms = new HashMap();
		parms.put("Service", "com.dratetro.dms.restore");
		parms.put("Source_Server","media-server.example");
		parms.put("Destination_Path", "AvidWG\\Incoming Media");
		parms.put("Destination_Server","media-server.example");
		parms.put("Destination_Workspace","Workspace");
		parms.put("Quality", "Highest");
		parms.put("partial", "true");

		items = new HashMap();
		items.put("1|2763674A-AD63-4577-89F4-2DB000B97F03|*|1434|*","My Clip Name 4");
		items.put("1|2763674A-AD63-4577-89F4-2DB000B97F04|*|1434|*","My Clip Name 5");

		jobargs.put("parms", parms);
		jobargs.put("asset_monikers", items);

		try
		{
			LOG.log(Level.FINE, "Submitting Restore Job...");
			Vector v = dms.submitBatch(jobargs);

			HashMap jobs = dms.getJobStates(v);
			Set jobids = jobs.keySet();
			Iterator it = jobids.iterator();
			while(it.hasNext())
			{
				String jobid = (String)it.next();
				String state = (String)jobs.get(jobid);
				LOG.log(Level.FINE, "Job: "+jobid+", State: "+state);
			}

			HashMap results = dms.deleteJobs(v);
			jobids = results.keySet();
			it = jobids.iterator();
			while(it.hasNext())
			{
				String jobid = (String)it.next();
				Boolean result = (Boolean)results.get(jobid);
				LOG.log(Level.FINE, "Delete Job: "+jobid+", Result: "+result);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}


		try
		{
			dms.logout();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Ends the JVM with status 0 whatever the job blocks reported.
		System.exit(0);
	}

	/**
	 * @return Returns the connected.
	 */
	public boolean isConnected()
	{
		return connected;
	}

	/**
	 * @return Returns the applicationName.
	 */
	public String getApplicationName()
	{
		return applicationName;
	}

	/**
	 * @return Returns the password.
	 */
	public String getPassword()
	{
		return password;
	}

	/**
	 * @return Returns the serverName.
	 */
	public String getServerName()
	{
		return serverName;
	}

	/**
	 * @return Returns the userName.
	 */
	public String getUserName()
	{
		return userName;
	}
}
