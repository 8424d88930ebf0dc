// Stand-in for the remote license service that 033's license consumer asks (it has no peer in this
// project): a Jini service of type IAsyncLicenseService that refuses every request. It holds no
// licenses and grants no token.
package com.dratetro.stubs.license;

import com.dratetro.workgroup.license.service.common.ILicenseToken;
import com.dratetro.workgroup.license.service.common.LicenseStatus;
import com.dratetro.workgroup.license.service.common.LicenseToken;
import com.dratetro.workgroup.license.service.consumer.IAsyncLicenseService;
import com.dratetro.workgroup.license.service.consumer.remoting.command.LicenseRequestCommand;
import com.dratetro.workgroup.remoting.command.AbstractCommandableService;
import com.dratetro.workgroup.remoting.command.CommandException;
import com.dratetro.workgroup.remoting.command.ICommand;
import com.dratetro.workgroup.remoting.entry.ProductInfo;
import com.dratetro.workgroup.setup.WorkgroupProcessSetup;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import net.jini.config.ConfigurationException;

public class LicenseServiceStandIn extends AbstractCommandableService implements IAsyncLicenseService {

    private static final Logger s_logger = Logger.getLogger(LicenseServiceStandIn.class.getName());

    public LicenseServiceStandIn() throws ConfigurationException {
        super(null, null);
    }

    /** Answers each requested token as not granted, NOT_FOUND; a release (delete) is answered unchanged. */
    @Override
    public Object runCommand(ICommand<Object> cmd) throws CommandException {
        Object command = cmd;
        if (!(command instanceof LicenseRequestCommand)) {
            throw new CommandException("Unsupported command: " + cmd);
        }
        List<ILicenseToken> answer = new ArrayList<ILicenseToken>();
        for (LicenseToken token : ((LicenseRequestCommand) command).getTokenList()) {
            if (!token.isDelete()) {
                token.setGranted(false);
                token.setStatus(LicenseStatus.NOT_FOUND);
                s_logger.info("Refused license " + token.getLicenseParams());
            }
            answer.add(token);
        }
        return answer;
    }

    /**
     * Starts the workgroup daemon in the workgroup set on this machine, or in the group and at the
     * lookup service given: [group [host port]]; registers the service and runs until killed.
     */
    public static void main(String[] args) throws Exception {
        WorkgroupProcessSetup setup = WorkgroupProcessSetup.getInstance();
        setup.addProductEntry(new ProductInfo("LicenseService", "stand-in", "1.0"));
        setup.setDaemon();
        if (args.length > 0) {
            setup.getRemotingSetup().setGroup(args[0]);
        }
        if (args.length > 2) {
            setup.getRemotingSetup().addLookupServiceHost(args[1], Integer.parseInt(args[2]));
        }
        setup.install();
        new LicenseServiceStandIn().register();
        s_logger.info("License service stand-in registered; it refuses every request.");
        Thread.sleep(Long.MAX_VALUE);
    }
}
