/*
 * Contract for starting a remote upload process from a user and job status and detail URIs, naming
 * it and its job group, and clearing inactive jobs.
 */
package com.dratetro.central.rnc.remoteuploadservice;

import com.dratetro.central.services.authentication.um.UserInfo;

public interface RemoteUploadProcessHandler {

    String startProcess( UserInfo userInfo,
    String statusURI,
    String detailURI);

    void setProcessDisplayName(String displayName);
    void setJobGroupName(String groupName);

    void cleanUpInactiveJobs();

}
