/*
 * Chooses HTTP loading for URIs starting with "http", and media-service loading otherwise.
 */
package com.dratetro.central.rnc.remoteuploadservice;

public class JobInfoFactory
{
	public static JobInfo newInstance(String uri) throws Exception	{		
		return (uri.startsWith("http") ? new JobInfo(uri) : new DmsJobInfo(uri));
	}

}
