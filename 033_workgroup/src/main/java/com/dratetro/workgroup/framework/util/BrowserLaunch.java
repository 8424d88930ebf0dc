package com.dratetro.workgroup.framework.util;

import java.awt.Desktop;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Opens a URL in the system browser.
 */
public class BrowserLaunch {

    private static final Logger s_log = Logger.getLogger(BrowserLaunch.class.getName());

    public static void openURL(String url) {
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception e) {
            s_log.log(Level.WARNING, "Could not open " + url, e);
        }
    }
}
