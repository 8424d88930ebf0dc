/*
 * Resolves a database name to use. A non-null configured value is returned as-is. Otherwise it
 * starts from a fixed default name and, when a server name has been set, logs in to that server as
 * a guest, collects the names of its project children and keeps the first one that
 * case-insensitively matches either of two known names. The setters for server name and type take
 * effect only if called before execute; both reject null, and the type only decides which
 * createServer overload is used.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.ServerNodeFactory;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Log;

public class AvGetABProjectNameCmd extends AvCommand<Object>
{

	/**
	 * An empty string means no server is contacted: execute checks the length and returns the
	 * default name straight away.
	 */
	private String servername = "";
	/**
	 * UNKNOWN makes execute call the createServer overload that takes no server type.
	 */
	private Project.ServerType serverType = Project.ServerType.UNKNOWN;

	private AvGetABProjectNameCmd()
	{
	}


	public static AvGetABProjectNameCmd create()
    {
        return CommandFactory.getInstance().createParam(AvGetABProjectNameCmd.class);
    }
	
	public void setServerName(String serverName)
	{
		if (serverName == null)
		{
			throw new IllegalArgumentException("serverName");
		}
		this.servername = serverName;
	}

	
	
	String getServername()
	{
		return this.servername;
	}

	public void setServerType(Project.ServerType serverType)
	{
		if (serverType == null)
		{
			throw new IllegalArgumentException("serverType");
		}
		this.serverType = serverType;
	}



	Project.ServerType getServerType()
	{
		return this.serverType;
	}


	/**
	 * Executes the command.
	 */
	@Override
	public Object execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException
	{
		Log.writeDebug("Inside executeGetABProjectNameCmd");

		// A non-null configured value short-circuits all server access and is returned unchanged.
		String customAbProject = Configuration.getInstance().getString(AvGetABProjectNameCmdKey);

		String dbName = null;
		if (customAbProject != null)
		{
			// if there is a custom entry in the configuration file, pass that value
			// onwards..
			dbName = customAbProject;
		}
		else
		{
			dbName = "AvidWG";
			if (this.servername.length() > 0)
			{
				// since host name is provided, get and look for the default AvidWG
				// database
				ServerNode server = null;
				if ((this.serverType != null) && (this.serverType != Project.ServerType.UNKNOWN))
				{
					server = ServerNodeFactory.createServer(this.servername, this.servername, serverType, UserAuthentification.GUEST);
				}
				else
				{
					server = ServerNodeFactory.createServer(this.servername, this.servername, UserAuthentification.GUEST);
				}

				// A server the factory cannot create fails the command with the server name in the
				// message rather than falling back to the default.
				if (server == null)
				{
					throw new CommandFailedException("Server not available: " + servername);
				}

                // Logs in with the guest credentials given to the factory before the project
                // children are enumerated.
                server.login(handler);
				final List<String> databaseNames = new ArrayList<String>();
				server.children().foreach(handler, new AbstractVisitorCommand<Void>()
				{
					public void visitProject(ProjectNode project)
					{
						databaseNames.add(project.getName());
					}
				});
				// The order of the collected names decides the result: with children [x, second
				// name, default name] the loop stops at the second name. If neither name appears,
				// dbName keeps the default set above.
				for (String string : databaseNames)
				{
					if (string.equalsIgnoreCase("AvidWG"))
					{
						dbName = "AvidWG";
						break;
					}
					else if (string.equalsIgnoreCase("AvidAM"))
					{
						dbName = "AvidAM";
						break;
					}
				}
			} // end if

		} // end else

		Log.writeDebug("DefaultABProjectName=" + dbName);
		return dbName;
	}


	/**
	 * The key is built from the class's simple name, so it reads
	 * com.dratetro.workgroup.AvGetABProjectNameCmd.ProjectName, and renaming the class changes
	 * which configuration entry is read.
	 */
	private static final String AvGetABProjectNameCmdKey = "com.dratetro.workgroup."
			+ AvGetABProjectNameCmd.class.getSimpleName() + "." + "ProjectName";


}
