/* Stand-in for the SDK's exception for a missing XML attribute. */
package net.lorrerel.common;

public class AttributeMissingException extends org.xml.sax.SAXException {
    private static final long serialVersionUID = 1L;

    public AttributeMissingException(String name) {
        super(name);
    }
}
