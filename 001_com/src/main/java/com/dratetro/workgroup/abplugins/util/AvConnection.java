/*
 * Holds one session against a project database. init builds a Project from a server name and a
 * project name, then sets the server type. login wraps the credentials in a ProjectNode, sets the
 * license class and logs in. logout ends the session. login uses the Project that init built, so
 * init must run first. The project name is kept in a static field, so it is shared by every
 * instance, and the last init to run wins.
 */
package com.dratetro.workgroup.abplugins.util;

import java.net.InetAddress;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKApplication;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.common.Log;

public class AvConnection
{
	//---------------------------------------------------------------------------
	private static String _ABCurrentProjectName;
	/**
	 * This string is handed to setLicenseClass on each login.
	 */
	final static String nonKeyLicense = "121";

	//---------------------------------------------------------------------------
	private boolean						_alreadyLogin = false;
	private Project						_ABProject = null;
	private ProjectNode					_ABProjectNode = null;

	//---------------------------------------------------------------------------
	private static final Project.ServerType defaultServerType;

	//---------------------------------------------------------------------------
	static
	{
		// Runs once, when the class is first loaded and before any instance exists. It starts an
		// application with an empty run body and no arguments.
		final JXDKApplication app = new JXDKApplication() {
				protected void run() throws Exception {}
		};
		
		app.start(new String[0]);
		defaultServerType = Project.ServerType.ALIENBRAIN;
	}
	
	//---------------------------------------------------------------------------
	protected void finalize() throws Throwable 
	{
		// An instance that is collected while still logged in is logged out here. super.finalize
		// runs even if logout throws.
		try
		{
			logout();
		}
		finally
		{
			super.finalize();
		}
	}
	//---------------------------------------------------------------------------
	public static String getABProjectName()
	{
		return _ABCurrentProjectName;
	}
	//---------------------------------------------------------------------------
	public void init(final String server, final String project) throws CommandFailedException
	{
		init(server, project, defaultServerType);
	}
	//---------------------------------------------------------------------------
	public void init(final String server, final String project, final Project.ServerType serverType) 
				throws CommandFailedException
	{
		// The address is always null here, so the debug line prints it as null.
		final InetAddress ipAddr = null;
		
		// A null project name falls back to "AvidWG". Because the name is static, getABProjectName
		// returns it for all instances.
		if (project == null)
		{
			_ABCurrentProjectName = "AvidWG";
		}
		else
		{
			_ABCurrentProjectName = project;
		}
		Log.writeDebug("create Project("+ipAddr+","+server+","+_ABCurrentProjectName+")");
		
		// Constructs a new Project with the specified properties
		// parameters :
		//	- serverAddress
		//	- serverName : the name of the machine that provides the database service.
		//	- project 
		_ABProject = new Project(ipAddr, server, _ABCurrentProjectName);
		
		_ABProject.setServerType(serverType);
	}
	//---------------------------------------------------------------------------
	public boolean login(final String user, final String password, final String method) throws CommandFailedException
	{
		Log.writeDebug("AvConnection Login : "+user+",****,"+method+")");
		
		//allow the plugin to pass an clear password (method arg is null)
		UserAuthentification userToken;
		// A null method means the password is clear text. Otherwise it is taken as encrypted with
		// the named method.
		if (method == null)
			userToken = UserAuthentification.fromClearStringPassword(user, password);
		else
			userToken = UserAuthentification.fromEncryptedPassword(user, password, method);

		_ABProjectNode = new ProjectNode(_ABProject, userToken, null);
		
		// The license class is set on the node before login is called.
		_ABProjectNode.setLicenseClass(nonKeyLicense);

		_ABProjectNode.login();

		// The flag is set only after login returns normally, so this method returns true or
		// throws.
		_alreadyLogin = true;
		return _alreadyLogin;
	}
	//---------------------------------------------------------------------------
	public void logout()
	{
		// The flag is cleared before the node logs out. A second call, such as finalize after an
		// explicit logout, therefore does nothing.
		if ((_alreadyLogin)&&(_ABProjectNode != null))
		{
			_alreadyLogin = false;
			_ABProjectNode.logout();
		}
	}
	//---------------------------------------------------------------------------
	public boolean hasLogin()
	{
		return _alreadyLogin;
	}

	//---------------------------------------------------------------------------
	public ProjectNode getProjectNode()
	{
		return _ABProjectNode;
	}
//---------------------------------------------------------------------------
}
//end of AvConnection.java to com.dratetro.workgroup.abplugins.util
//---------------------------------------------------------------------------
