package com.dratetro.workgroup.health.alerter;

import com.dratetro.workgroup.health.common.IStatusItem;

import edu.umd.cs.findbugs.annotations.NonNull;

/**
 *
 * This interface specifies the callback functions for the Health Alerter.<p>
 * These are the methods that the Health Alerter will call to update the clients<p>
 * on Alerts
 */
public interface IHealthAlertReceiver {

    /**
     * 
     * Alerts the Client that a Warning Condition exists<p>
     * The Client is provided with the Health Item that triggered the Alert
     * as well as information on the Health Producing Service<p>
     *
     * @param sourceInfo - the information on the Producing Service
     * @param warningItem - the Health Item that triggered this Alert
     */
    public void warningAlert(HealthSourceInfo sourceInfo, IStatusItem warningItem);
    
    /**
     * 
     * Alerts the Client that a Critical Condition exists<p>
     * The Client is provided with the Health Item that triggered the Alert
     * as well as information on the Health Producing Service<p>
     *
     * @param sourceInfo - the information on the Producing Service
     * @param criticalItem - the Health Item that triggered this Alert
     */
    public void criticalAlert(HealthSourceInfo sourceInfo, IStatusItem criticalItem);
        
    /**
     * 
     * Alerts the Client that a crucial host is missing.<p>
     * The Client is provided with the host name
     *
     * @param hostName - the name of the missing host
     */
    public void requiredHostMissing(@NonNull String hostName);
    
    /**
     * 
     * Confirms to the Client that a monitored service reported a healthy
     * health level
     *
     */
    public void assureHealth();

}
