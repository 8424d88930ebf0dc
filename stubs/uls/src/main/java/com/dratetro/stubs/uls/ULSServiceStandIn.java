// Stand-in for the user logon (ULS) service that 033's ULSServiceConsumer discovers (a sign-in
// service with no peer in this project): a Jini IULSService that knows no users, so every logon is
// refused.
package com.dratetro.stubs.uls;

import com.dratetro.workgroup.remoting.AbstractServiceImpl;
import com.dratetro.workgroup.remoting.entry.ProductInfo;
import com.dratetro.workgroup.setup.WorkgroupProcessSetup;
import com.dratetro.workgroup.uls.IULSService;

import java.util.logging.Logger;

import net.jini.config.ConfigurationException;

public class ULSServiceStandIn extends AbstractServiceImpl implements IULSService {

    private static final Logger s_logger = Logger.getLogger(ULSServiceStandIn.class.getName());

    public ULSServiceStandIn() throws ConfigurationException {
        super();
    }

    /** No user can be logged on here: the answer is always null. */
    @Override
    public String logonUser(String userID, String password) {
        s_logger.info("Refused logon of " + userID);
        return null;
    }

    /**
     * Starts the workgroup daemon in the workgroup set on this machine, or in the group and at the
     * lookup service given: [group [host port]]; registers the service and runs until killed.
     */
    public static void main(String[] args) throws Exception {
        WorkgroupProcessSetup setup = WorkgroupProcessSetup.getInstance();
        setup.addProductEntry(new ProductInfo("ULSService", "stand-in", "1.0"));
        setup.setDaemon();
        if (args.length > 0) {
            setup.getRemotingSetup().setGroup(args[0]);
        }
        if (args.length > 2) {
            setup.getRemotingSetup().addLookupServiceHost(args[1], Integer.parseInt(args[2]));
        }
        setup.install();
        new ULSServiceStandIn().register();
        s_logger.info("ULS service stand-in registered.");
        Thread.sleep(Long.MAX_VALUE);
    }
}
