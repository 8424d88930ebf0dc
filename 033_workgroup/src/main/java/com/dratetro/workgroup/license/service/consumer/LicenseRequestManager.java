/*
 * Builds license parameters tied to a fixed node and product and issues request, release and
 * permanent operations through LicenseAsyncCaller. Each instance owns one LicenseRenewalManager.
 * Ordinary requests pass it along so that granted countable tokens are queued for renewal.
 * Releases first remove the matching token from that queue and then send a delete. Permanent
 * requests and assertions are sent without the renewal manager, so those tokens are never queued
 * for renewal.
 */
package com.dratetro.workgroup.license.service.consumer;

import com.dratetro.workgroup.license.service.common.IFeatureID;
import com.dratetro.workgroup.license.service.common.IGroupID;
import com.dratetro.workgroup.license.service.common.ILicenseParams;
import com.dratetro.workgroup.license.service.common.ILicenseToken;
import com.dratetro.workgroup.license.service.common.ILockID;
import com.dratetro.workgroup.license.service.common.INodeID;
import com.dratetro.workgroup.license.service.common.IProductID;
import com.dratetro.workgroup.license.service.common.LicenseParams;
import com.dratetro.workgroup.license.service.common.LicenseToken;

public class LicenseRequestManager
{
    // The renewal manager must outlive any call from the using tool.
    // Due to the possibility of alternative instantiations of
    // ILicenseRequestListener, this cannot be made static.
    private LicenseRenewalManager m_renewalManager;

    /**
     * Mechanism identification
     */
    private INodeID m_nodeID;

    /**
     * Product identification
     */
    private IProductID m_productID;

    /**
     * Constructor
     */
    public LicenseRequestManager(INodeID nodeID, IProductID productID)
    {
        // No callback listener is given here, so the results of renewal rounds are not forwarded
        // anywhere.
        m_renewalManager = new LicenseRenewalManager();

        m_nodeID = nodeID;
        m_productID = productID;
    }

    /**
     * Constructor
     */
    public LicenseRequestManager(INodeID nodeID, IProductID productID, ILicenseRequestListener cbListener)
    {
        // The cbListener given here also receives the token from every later renewal round, not
        // only the first response.
        m_renewalManager = new LicenseRenewalManager(cbListener);

        m_nodeID = nodeID;
        m_productID = productID;
    }

    public ILicenseParams createLicenseParams(IFeatureID featureID, IGroupID groupID, ILockID lockID)
    {
        // A single lock is wrapped in a one-element array, so both overloads build LicenseParams
        // in the same form.
        ILockID[] lockIDs = new ILockID[1];
        lockIDs[0] = lockID;
        return new LicenseParams(m_nodeID, m_productID, featureID, groupID, lockIDs);
    }

    public ILicenseParams createLicenseParams(IFeatureID featureID, IGroupID groupID, ILockID[] lockIDList)
    {
        return new LicenseParams(m_nodeID, m_productID, featureID, groupID, lockIDList);
    }

    public void request(ILicenseParams tokenParams, ILicenseRequestListener cbListener) throws LicenseRequestException
    {
        LicenseToken token = new LicenseToken(tokenParams);
        // Passing the renewal manager lets a granted countable token be handed over to the renewal
        // queue.
        LicenseAsyncCaller.getInstance().initiateAsyncCall(token, cbListener, m_renewalManager);
    }

    public void release(ILicenseParams tokenParams) throws LicenseRequestException
    {
        // A fresh token works here because the renewal queue finds entries by ILicenseParams
        // equality, not by identity.
        LicenseToken token = new LicenseToken(tokenParams);
        // Removal comes before the delete is sent, so the renewal thread cannot renew a token that
        // is being released.
        m_renewalManager.release(token);

        token.setDelete(true);

        // No listener is given, so the delete produces no callback. If the service is unreachable,
        // the exception is still thrown.
        LicenseAsyncCaller.getInstance().initiateAsyncCall(token, null);
    }
    public void release(ILicenseToken token) throws LicenseRequestException
    {
        // The token must be a LicenseToken, because it is cast before setDelete is called.
        m_renewalManager.release(token);
        ((LicenseToken)token).setDelete(true);
        LicenseAsyncCaller.getInstance().initiateAsyncCall( ((LicenseToken)token), null);
    }

    public void requestPermanent(ILicenseParams tokenParams, ILicenseRequestListener cbListener) throws LicenseRequestException
    {
        LicenseToken token = new LicenseToken(tokenParams);
        // Sent without the renewal manager, so the token is marked persistent and never queued for
        // renewal.
        token.setPersistent(true);
        LicenseAsyncCaller.getInstance().initiateAsyncCall(token, cbListener);
    }
    public void assertPermanent(ILicenseParams tokenParams, ILicenseRequestListener cbListener) throws LicenseRequestException
    {
        LicenseToken token = new LicenseToken(tokenParams);
        token.setPersistent(true);
        // Same as requestPermanent, except the token is also marked guaranteed before it is sent.
        token.setGuaranteed(true);
        LicenseAsyncCaller.getInstance().initiateAsyncCall(token, cbListener);
    }
}
