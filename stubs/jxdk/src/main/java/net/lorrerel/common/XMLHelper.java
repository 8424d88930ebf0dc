/* Stand-in for the SDK's XML element helper over the JDK's DOM parser, validating against the DTD given. */
package net.lorrerel.common;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public final class XMLHelper {
    private final Element element;

    private XMLHelper(Element element) {
        this.element = element;
    }

    public static XMLHelper getDocumentRoot(InputStream in, final URL dtd) throws SAXException, IOException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setValidating(dtd != null);
            DocumentBuilder b = f.newDocumentBuilder();
            b.setEntityResolver((publicId, systemId) -> dtd == null ? null : new InputSource(dtd.openStream()));
            b.setErrorHandler(new DefaultHandler() {
                @Override
                public void error(SAXParseException e) throws SAXException {
                    throw e;
                }
            });
            InputSource src = new InputSource(in);
            if (dtd != null) {
                src.setSystemId(dtd.toExternalForm());
            }
            return new XMLHelper(b.parse(src).getDocumentElement());
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }

    public String getAttribute(String name) throws AttributeMissingException {
        if (!element.hasAttribute(name)) {
            throw new AttributeMissingException(name);
        }
        return element.getAttribute(name);
    }

    public XMLHelper[] getChildrenByTagName(String name) {
        List<XMLHelper> l = new ArrayList<XMLHelper>();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
                l.add(new XMLHelper((Element) n));
            }
        }
        return l.toArray(new XMLHelper[l.size()]);
    }
}
