package com.dratetro.central.util.uiplugin.reader;

import com.thaiopensource.validate.ValidationDriver;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A validator which ensures, that a plug-in definition complies against the specifying schema.
 *
 */
public final class UIPluginValidator {

    /**
     * The logger is named after DefaultUIPluginReader, so schema errors appear under that reader's
     * logger.
     */
    private static final Logger LOG = Logger.getLogger(DefaultUIPluginReader.class.getName());

    private static final String ERROR_LOADING_SCHEMA = "Error loading the schema:";

    private static final String SCHEMA = "UIPlugin.rng";

    /**
     * The schema is loaded on the first validateDocument call, not when this class loads. If
     * loading fails, Holder initialization fails, and later calls get NoClassDefFoundError.
     */
    static class Holder {
        private static final ValidationDriver DRIVER = new ValidationDriver();
        static {
            try {
                URL schema = UIPluginValidator.class.getResource(SCHEMA);
                if (schema == null) {
                    throw new InternalError("Cannot find schema: " + SCHEMA);
                }

                InputStream stream = schema.openStream();
                DRIVER.loadSchema(new InputSource(stream));
                stream.close();
            } catch (IOException e) {
                LOG.log(Level.SEVERE, ERROR_LOADING_SCHEMA, e);
                throw new RuntimeException(e);
            } catch (SAXException e) {
                LOG.log(Level.SEVERE, ERROR_LOADING_SCHEMA, e);
                throw new RuntimeException(e);
            } catch (Throwable e) {
                LOG.log(Level.SEVERE, "Internal Error:", e);
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Validates an UIPlugin XML content, given by the stream against an internal scheme file.
     *
     * @param stream
     *         the stream containing a UIPlugin document.
     * @return <code>true</code>, if the document is valid. Otherwise, <code>false</code>.
     * @throws IOException
     *         if the document could not be read or parsed.
     */
    public boolean validateDocument(InputStream stream) throws IOException {
        try {
            // Every call shares one driver; SAX errors during validation are rethrown as
            // IOException.
            synchronized (Holder.DRIVER) {
                return Holder.DRIVER.validate(new InputSource(stream));
            }
        } catch (SAXException e) {
            throw new IOException(e);
        }
    }
}
