package com.dratetro.workgroup.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dratetro.workgroup.license.service.common.FeatureID;
import com.dratetro.workgroup.license.service.common.GroupID;
import com.dratetro.workgroup.license.service.common.ILicenseToken;
import com.dratetro.workgroup.license.service.common.LicenseStatus;
import com.dratetro.workgroup.license.service.common.LicenseToken;
import com.dratetro.workgroup.license.service.common.LockID;
import com.dratetro.workgroup.license.service.common.NodeID;
import com.dratetro.workgroup.license.service.common.PersistentLockIDFactory;
import com.dratetro.workgroup.license.service.common.ProductID;
import com.dratetro.workgroup.license.service.consumer.LicenseRenewalManager;
import com.dratetro.workgroup.license.service.consumer.LicenseRequestException;
import com.dratetro.workgroup.license.service.consumer.LicenseRequestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.dratetro.workgroup.testsupport.LookupService;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenseConsumerTest {

    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    /** Remoting runs, but no license service is registered anywhere. */
    @BeforeClass
    public static void remoting() throws Exception {
        LookupService.shared();
    }

    private final LicenseRequestManager m_manager = new LicenseRequestManager(new NodeID("node1"), new ProductID(3));

    @Test
    public void requestWithoutLicenseServiceIsUnreachable() {
        final List<ILicenseToken> answers = new ArrayList<ILicenseToken>();
        try {
            m_manager.request(m_manager.createLicenseParams(new FeatureID(7), new GroupID("g"), new LockID("l")), answers::add);
            fail("no license service, no request");
        } catch (LicenseRequestException expected) {
            // reported below
        }
        assertEquals(1, answers.size());
        assertEquals(LicenseStatus.NOT_REACHABLE, answers.get(0).getStatus());
        assertFalse(answers.get(0).isGranted());
    }

    @Test
    public void renewalMakesExpiryAbsoluteAndExpiryRulesHold() {
        LicenseToken token = new LicenseToken(m_manager.createLicenseParams(new FeatureID(1), null, new LockID("l")));
        assertFalse(token.isExpirable() || token.needsReminder() || token.isCountable());
        token.setDays(30);
        token.setReminderDays(7);
        token.setAvailableDays(8);
        assertTrue(token.isExpirable());
        assertFalse(token.needsReminder());
        token.setAvailableDays(7);
        assertTrue(token.needsReminder());

        token.setCount(1);
        token.setExpiration(300000);
        long before = System.currentTimeMillis();
        LicenseRenewalManager renewal = new LicenseRenewalManager();
        renewal.renew(token);
        assertTrue(token.getExpiration() >= before + 300000);
        assertTrue(token.getExpiration() <= System.currentTimeMillis() + 300000);
        assertTrue(token.isGuaranteed());
        renewal.release(token);
    }

    @Test
    public void lockIDPersistsPerNameAndDiffersPerNode() throws Exception {
        String old = System.setProperty("com.dratetro.workgroup.statedir", m_tmp.getRoot().getPath());
        try {
            NodeID node = new NodeID("node1");
            LockID lock = PersistentLockIDFactory.createLock(node, "product", false);
            assertTrue(new File(m_tmp.getRoot(), "license/product" + PersistentLockIDFactory.FILE_EXTENSION).isFile());
            assertEquals(lock, PersistentLockIDFactory.createLock(node, "product", false));
            assertNotEquals(lock, PersistentLockIDFactory.createLock(new NodeID("node2"), "product", false));
            assertNotEquals(lock, PersistentLockIDFactory.createLock(node, "other", false));
        } finally {
            if (old == null) {
                System.clearProperty("com.dratetro.workgroup.statedir");
            } else {
                System.setProperty("com.dratetro.workgroup.statedir", old);
            }
        }
    }
}
