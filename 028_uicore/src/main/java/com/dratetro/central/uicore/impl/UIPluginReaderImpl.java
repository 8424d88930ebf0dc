/*
 * Reads a bundle's /META-INF/UIPlugin.xml into a UIPlugin by making two passes over the entry. The
 * first stream goes to the schema validator, and a fresh stream is then parsed by
 * DefaultUIPluginReader. The parser gets the bundle's identity as a BundleInfo, a ResourceProvider
 * backed by the bundle, and an optional Localizer. A missing descriptor, a failed validation or an
 * IO error each returns null instead of throwing, and the last two are logged.
 */
package com.dratetro.central.uicore.impl;

import com.dratetro.central.uicore.scriptlibrary.api.UIPluginReader;
import com.dratetro.central.util.uiplugin.BundleInfo;
import com.dratetro.central.util.uiplugin.UIPlugin;
import com.dratetro.central.util.uiplugin.reader.DefaultUIPluginReader;
import com.dratetro.central.util.uiplugin.reader.ResourceProvider;
import com.dratetro.central.util.uiplugin.reader.UIPluginValidator;
import com.dratetro.central.utility.l10n.Localizations;
import com.dratetro.central.utility.l10n.Localizer;

import edu.umd.cs.findbugs.annotations.CheckForNull;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.Bundle;

public class UIPluginReaderImpl implements UIPluginReader {

    private static final Logger LOG = Logger.getLogger(UIPluginReaderImpl.class.getName());
    private static final String ERROR_VALIDATING_UIPLUGIN_XML_IN = "\n=================== UIPlugin error ===============\n"
            + "Error validating UIPlugin.xml in %s.%s\n"
            + "====================================================\n";

    public UIPluginReaderImpl() {
    }

    @Override
    public final UIPlugin readUIPlugin(Bundle bundle) {
        URL bundleResource = bundle.getEntry("/META-INF/UIPlugin.xml");
        // With no descriptor entry the bundle is treated as having no UI plugin, and null is
        // returned without any log entry.
        if (bundleResource != null) {
            try {
                // validate closes the stream it is given, which is why the entry is opened a
                // second time further down for parsing.
                if (!validate(bundleResource.openStream())) {
                    LOG.log(Level.WARNING, String.format(ERROR_VALIDATING_UIPLUGIN_XML_IN, bundle.getSymbolicName(), bundle.getVersion()));
                    return null;
                }

                Localizer localizer = getLocalizer(bundle);
                BundleInfo bi = createBundleInfo(bundle);
                DefaultUIPluginReader reader = new DefaultUIPluginReader(bi, new BundleResourceProvider(bundle), localizer);
                InputStream stream = bundleResource.openStream();
                // The finally closes the parse stream whether the reader returns normally or
                // throws.
                try {
                    return reader.readUIPlugin(stream);
                } finally {
                    stream.close();
                }
            } catch (IOException e) {
                LOG.log(Level.SEVERE, "IO Error opening " + bundleResource, e);
                return null;
            }
        }
        return null;
    }

    private BundleInfo createBundleInfo(Bundle bundle) {
        return new BundleInfo(bundle.getSymbolicName(), bundle.getBundleId(), bundle.getVersion().toString());
    }

    /**
     * Checks the old /META-INF/l10n location first and warns that it has moved, then tries /l10n.
     * Returns null when neither properties file exists. The base name passed on drops the
     * .properties suffix.
     */
    @CheckForNull
    private Localizer getLocalizer(Bundle bundle) {
        if (bundle.getResource("/META-INF/l10n/UIPlugin.properties") != null) {
            LOG.warning(bundle.getSymbolicName() + ": Default location for UIPlugin localization file has been changed from /META-INF/l10n/UIPlugin.properties to /l10n/UIPlugin.properties.");
            LOG.fine(bundle.getSymbolicName() + " has a UIPlugin language file");
            return Localizations.createForBundle(bundle, "/META-INF/l10n/UIPlugin");
        } else if (bundle.getResource("/l10n/UIPlugin.properties") != null) {
            LOG.fine(bundle.getSymbolicName() + " has a UIPlugin language file");
            return Localizations.createForBundle(bundle, "/l10n/UIPlugin");
        }
        return null;
    }

    /**
     * Returns the validator's verdict. An IOException while closing is logged and swallowed so it
     * cannot replace that verdict, while IO errors from validation itself reach readUIPlugin's
     * catch.
     */
    private boolean validate(InputStream stream) throws IOException {
        UIPluginValidator validator = new UIPluginValidator();
        try {
            return validator.validateDocument(stream);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                LOG.log(Level.SEVERE, "", e);
            }
        }
    }

    /**
     * Adapts the bundle to the reader's ResourceProvider, so resource paths found while parsing
     * are resolved with the bundle's getResource lookup.
     */
    private static class BundleResourceProvider implements ResourceProvider {

        private final Bundle bundle;

        public BundleResourceProvider(Bundle bundle) {
            this.bundle = bundle;
        }

        @Override
        public URL getResource(String path) {
            return bundle.getResource(path);
        }

    }
}
