package com.dratetro.workgroup.remoting.command;

import com.dratetro.workgroup.redundancy.election.ElectionResult;
import com.dratetro.workgroup.redundancy.election.ElectionState;
import com.dratetro.workgroup.remoting.IElectionResultsListener;
import com.dratetro.workgroup.remoting.IOuterProxyFactory;
import com.dratetro.workgroup.remoting.RedundantAbstractServiceImpl;
import com.dratetro.workgroup.remoting.ServiceConfigurationParameters;

import java.util.logging.Logger;

import net.jini.config.ConfigurationException;

/**
 * The polymorphic implementation of a Redundant Carneades service:
 * <UL> 
 * <LI> Elect Primary at the beginning
 * <LI> If it wins, turn On for execution 
 * <LI> If it looses, turn Off
 * <LI> If the Primary shuts down, trigger a new Election among the remaining redundandant services
 * <LI> If a Secondary shuts down remove the lease, this cannot change the Primary
 */
@SuppressWarnings("javadoc")
public abstract class RedundantAbstractCommandableService extends RedundantAbstractServiceImpl
                implements ICommandable<ICommand<Object>, Object> {
    private static final Logger s_logger = Logger
                    .getLogger(RedundantAbstractCommandableService.class.getPackage().getName());
    
    /**
     * Not used in this class; available to subclasses.
     */
    protected static final int NORMAL_ELECTION_WEIGHT = 10;
    protected static final int UNELECTABLE_ELECTION_WEIGHT = 0;
    
    private final ElectionResultsListener m_electionResultsListener;

    /**
     * 
     * @param serviceConfigurationParameters configuration information for this service
     * @param outerProxyFactory The outer proxy factory for this service.
     *          Null value will result in a basic outer proxy being used. 
     * @throws ConfigurationException if the configuration cannot be read
     */
    public RedundantAbstractCommandableService(ServiceConfigurationParameters serviceConfigurationParameters, 
    		IOuterProxyFactory outerProxyFactory) throws ConfigurationException {
        super(serviceConfigurationParameters, outerProxyFactory);
        // Registration happens in this constructor, before any subclass constructor body has run.
        m_electionResultsListener = new ElectionResultsListener();
        super.addElectionResultsListener(m_electionResultsListener);
    }

    /**
     * Election results action for elected primary service.
     */
    protected abstract void elected();

    /**
     * Election results action for non-elected or secondary services.
     */
    protected abstract void unelected();
    
    /**
     * Election results action for an election about to begin (before P/S is elected).
     */
    protected abstract void electionStarted();

    /**
     * Inner class, so it can invoke the abstract hooks of the enclosing service.
     */
    private class ElectionResultsListener implements IElectionResultsListener {
        @Override
        public void electionProgress(ElectionState state) {
            // Only POLLING triggers electionStarted. Every other state is ignored.
            if (state == ElectionState.POLLING) {
                // Qualified super calls the superclass getter directly, bypassing any subclass
                // override.
                s_logger.fine("Election started for RedundancySet: " + RedundantAbstractCommandableService.super.getRedundancySetName());
                electionStarted();
            }
        }

        @Override
        public void electionResult(ElectionResult result) {
            // A value of 1 calls elected, and values 0 and 2 both call unelected. Any other value
            // is ignored, so neither hook runs.
            switch (result.getValue()) {
                // elected as primary
                case 1:
                    s_logger.fine("Elected as Primary service in RedundancySet: " + RedundantAbstractCommandableService.super.getRedundancySetName());
                    elected();
                    break;
    
                case 0:
                case 2:
                    s_logger.fine("NOT Elected as Primary service in RedundancySet: " + RedundantAbstractCommandableService.super.getRedundancySetName());
                    unelected();
                    break;
                default:
                    break;
            }
        }
    }

}
