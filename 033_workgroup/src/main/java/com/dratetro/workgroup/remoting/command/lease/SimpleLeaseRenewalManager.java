package com.dratetro.workgroup.remoting.command.lease;

import com.sun.jini.landlord.LandlordLease;

import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.lease.Lease;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.lease.LeaseListener;
import net.jini.lease.LeaseRenewalEvent;
import net.jini.lease.LeaseRenewalManager;

/**
 * SimpleLeaseRenewalManager manages the renewal task in the client so you can
 * stop thinking about it, placing call to
 *
 * 1) addLease to get a lease renewing
 * 2) cancelLease to cancel a specific lease
 * 3) removeLease to stop renewing a lease without canceling it
 * 4) cancelAll to cancel all leases
 */
public class SimpleLeaseRenewalManager {

    private LeaseRenewalManager m_leaseRenewalManager = null;
    private Set<SimpleLease> m_leases = null;
    private static Logger s_logger = Logger.getLogger(SimpleLeaseRenewalManager.class.getPackage().getName());

    public SimpleLeaseRenewalManager() {
        m_leaseRenewalManager = new LeaseRenewalManager();
        m_leases = new HashSet<SimpleLease>();
    }

    
    public void addLease(SimpleLease newlease, String leaseInfo) {
        if (newlease == null) {
            s_logger.log(Level.WARNING, "addLease: ignoring attempt to add null lease");
            return;
        }
        LandlordLease lease = newlease.getLease();
        m_leases.add(newlease);
        // Renewal continues until cancelLease, removeLease or cancelAll. leaseInfo here feeds only
        // the failure log, separate from the SimpleLease's own info.
        m_leaseRenewalManager.renewUntil(lease, Lease.FOREVER, new MyLeaseListener(leaseInfo));
    }
    
    public void cancelLease(SimpleLease lease) {
        if (lease == null) {
            s_logger.log(Level.WARNING, "ignoring attempt to cancel null lease");
            return;
        }
        // The lease is dropped from the set before the cancel call, so a failed cancel is only
        // logged and the lease is still forgotten.
        m_leases.remove(lease);
        try {
            m_leaseRenewalManager.cancel(lease.getLease());
        } catch (UnknownLeaseException ule) {
            //TODO: ignoring
            s_logger.log(Level.WARNING, "ignoring attempt to cancel unknown lease:" + lease.getInfo());
        } catch (RemoteException exc) {
            //TODO: ignoring
            s_logger.log(Level.WARNING, "RemoteException attempting to cancel lease:" + lease.getInfo());
        }
    }
    

   public void removeLease(SimpleLease lease) {
      if (lease == null) {
            s_logger.log(Level.WARNING, "ignoring attempt to remove null lease");
            return;
      }
      m_leases.remove(lease);
      try {
         // Only local renewal stops. The landlord still holds the lease until it expires there,
         // and then the scrubber cancels its tasks.
         m_leaseRenewalManager.remove(lease.getLease());
      } catch (UnknownLeaseException ule) {
         //TODO: ignoring
         s_logger.log(Level.WARNING, "ignoring attempt to remove unknown lease:" + lease.getInfo());
      }
   }
    
    public void cancelAll() {
        // Iterates over a snapshot because cancelLease removes from m_leases during the loop.
        Object[] leaseArr = m_leases.toArray();
        for (int i=0; i < leaseArr.length; i++) {
            SimpleLease lease = (SimpleLease)(leaseArr[i]);
            cancelLease(lease);
        }
    }
    /**
     * MyLeaseListener - listens for renewal failure for lease passed in ctor.
     * For SimpleLease, that's the expiration of the lease. Renewal failure
     * should be catostrophic for failure for the client. It should be treated as
     * loss of connectivity between the SimpleLandlord and the service that orignated
     * the tasking.
     */
    private static class MyLeaseListener implements LeaseListener {

        private String m_leaseInfo;

        public MyLeaseListener(String leaseInfo) {
            m_leaseInfo = (leaseInfo != null) ? leaseInfo : "<unspecified>";
        }

        public void notify(LeaseRenewalEvent lre) {
            // Only logs. Tasks under the lease are canceled by the landlord's scrubber once the
            // lease expires there.
            s_logger.log(Level.SEVERE, "lease renewal failed for lease: " + m_leaseInfo + " due to:" + lre.getException());
        }
    }
}//SimpleLeaseRenewalManager class
