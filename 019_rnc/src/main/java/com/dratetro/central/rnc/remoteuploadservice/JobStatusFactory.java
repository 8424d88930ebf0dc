/*
 * Picks the implementation by URI prefix: a URI starting with "http" gets JobStatus; any other URI
 * gets DmsJobStatus.
 */
package com.dratetro.central.rnc.remoteuploadservice;

public class JobStatusFactory {

    
    public static JobStatus newInstance(String uri) throws Exception {
        return (uri.startsWith("http") ? new JobStatus(uri) : new DmsJobStatus(uri));
                
            } 
}
