package com.dratetro.workgroup.remoting;

import java.io.File;
import java.io.IOException;

import net.jini.config.ConfigurationException;

/**
 * An interface for creating a collection of services and associating them
 * and their interfaces to a public facing codebase for which their codebase
 * annotation is exposed to the network.
 * 
 * This interface is used to establish and maintain a catalog and codebase
 * that is web-enabled.  This includes a system services catalog listing 
 * system services like configuration, logging, lookup, and lookup locator
 * discovery that associates them with the public code base used to host
 * their classes and interfaces.
 */
public interface ICodebaseSetup 
{
	/**
	 * Install a collection of services based on a public facing codebase
	 * @throws ConfigurationException 
	 */
	public void install() throws ConfigurationException, IOException;

	/**
	 * Get the list of files that must be presented by the end-user as the URL for
	 * service obtained by the stub proxy.
	 * @return The list of files that must be mapped as URL mappings.
	 */
	public File[] getFilesOnCodebase();
	
	/**
	 * The local annotation string that must be presented by the URLs on the codebase 
	 * in order to form it to the public facing codebase.
	 * @return The annotation string for which the local codebase will be exposed.
	 */
	@Deprecated
	public String getLocalAnnotationString();
}
