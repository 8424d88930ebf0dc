package com.dratetro.workgroup.diagnostics.logging;

import java.io.IOException;
import java.util.logging.Handler;
import java.util.logging.Logger;

/**
 * Install an AvidLogManager if one isn't configured via the properties.
 */
public final class AvidLogManagerSetup
{
    /**
     * The name of the System property which specifies the log manager.
     */
    private static final String PROPKEY_LOGMGR_CLASS = "java.util.logging.manager";

    /**
     * The log manager we require
     */
    private static final String OUR_LOGMGR_CLASS =
        AvidLogManagerSetup.class.getPackage().getName() + ".AvidLogManager";

    /**
     * Installs the avid log manager using the standard approach
     */
    public void install() {
        // Installs AvidLogManager unless another manager was already named.
        install(OUR_LOGMGR_CLASS);
    }

    /**
     * Installs the log manager designated by LogMgrClass.
     * <br> After calling this method, the root logger will have an AvidFileHandler
     * for writing log files, unless creating one failed.
     */
    public void install(String LogMgrClass)
    {
        // Only set the property if it has not been set already.
        if (null == System.getProperty(PROPKEY_LOGMGR_CLASS))
        {
            // The property only takes effect if it is set before the JUL LogManager is first
            // initialized.
            System.setProperty(PROPKEY_LOGMGR_CLASS, LogMgrClass);
            System.out.println("Installing " + PROPKEY_LOGMGR_CLASS + "=" + LogMgrClass);
        }

        /* By now, if the configuration handlers were read,
           there are some handlers installed */
        final Logger loggerRoot = Logger.getLogger("");
        boolean fHaveAvidHandler = false;
        final Handler[] aHandlers = loggerRoot.getHandlers();
        for (final Handler handler : aHandlers)
            if (handler instanceof AvidFileHandler)
            {
                fHaveAvidHandler = true;
                break;
            }
        // An AvidFileHandler is added only when none exists, so repeated install calls don't
        // duplicate it.
        if (!fHaveAvidHandler)
        {
            try
            {
                // Install defaults
                final AvidFileHandler hndlrInstall = new AvidFileHandler();
                loggerRoot.addHandler(hndlrInstall);

                loggerRoot.log (AvidLevel.LOG_CFG,"Installed AvidFileHandler into root logger at runtime");
            }
            catch (SecurityException ex)
            {
                // The failure is logged through the root logger's existing handlers, if any.
                loggerRoot.log (AvidLevel.LOG_CFG,"Failed to install AvidFileHandler into root logger at runtime",ex);
            }
            catch (IOException ex)
            {
                loggerRoot.log (AvidLevel.LOG_CFG,"Failed to install AvidFileHandler into root logger at runtime",ex);
            }
        }
    }
}
