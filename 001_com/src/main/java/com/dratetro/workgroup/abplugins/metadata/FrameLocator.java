/*
 * Holds one frame locator as a property map and converts it to and from a small XML form and a
 * flat list of strings. Three constructors fill the map: from a caller's map, from separate fields
 * plus a ';'-separated annotation list, or by parsing XML. The inner Annotation class marks each
 * annotation name as a key whose value is "<reserved>". Building one from a string adds those
 * keys, and building one from the map collects them back into text for getStrings. toString emits
 * XML with entries sorted by key, and equals compares a fixed subset of fields.
 */
package com.dratetro.workgroup.abplugins.metadata;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.interfaces.AvCommand;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.connection.PropertyList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FrameLocator {
    private static final Logger LOG = Logger.getLogger(FrameLocator.class.getName());

    /**
     * Default empty map used by the field and XML constructors. The map constructor replaces it
     * with the caller's own object, so later changes made by either side are seen by both.
     */
    private PropertyMap properties = new PropertyList();

    public static final int INVALID_DATABASE_ID = -1;

    public FrameLocator(PropertyMap properties) {
        this.properties = properties;
    }

    /**
     * annotationString must not be null, since Annotation reads its length; an empty string adds
     * no annotation keys.
     */
    public FrameLocator(String timeCode, String comment, String color,
                        String userName, String track, String frameNum,
                        String trackType, String annotationString, String uid) {

        properties.put(AvPropertyKeys.FRAMELOCATOR_FRAME_NUM, frameNum);
        properties.put(AvPropertyKeys.FRAMELOCATOR_TIMECODE, timeCode);
        properties.put(AvPropertyKeys.FRAMELOCATOR_COMMENT, comment);
        properties.put(AvPropertyKeys.FRAMELOCATOR_COLOR, color);
        properties.put(AvPropertyKeys.FRAMELOCATOR_USERNAME, userName);
        properties.put(AvPropertyKeys.FRAMELOCATOR_TRACK, track);
        properties.put(AvPropertyKeys.FRAMELOCATOR_TRACK_TYPE, trackType);
        properties.put(AvPropertyKeys.FRAMELOCATOR_UID, uid);

        // Each name in the ';'-separated list becomes a key mapped to "<reserved>" in the same
        // map. This is what lets getStrings rebuild the list later. Example: "a;b" adds keys a and
        // b.
        Annotation annotation = new Annotation(annotationString);

        properties.putAll(annotation.getPropertyList());
    }

    /**
     * A null xml throws CommandFailedException. A malformed one is only logged, leaving whatever
     * properties were read before the failure.
     */
    public FrameLocator(String xml) throws CommandFailedException {
        convertFromXML(xml);
    }

    /**
     * Returns an empty list when no frame number is stored. Otherwise it returns exactly nine
     * strings in a fixed order: uid, frame number, timecode, comment, color, user name, track,
     * track type and annotation text, with "" for any missing field.
     */
    public List<String> getStrings(final int databaseId) {
        List<String> retVal = new ArrayList<String>();

        String framenum = properties.getString(AvPropertyKeys.FRAMELOCATOR_FRAME_NUM, null);


        if (framenum != null) {

            retVal.add(properties.getString(AvPropertyKeys.FRAMELOCATOR_UID, ""));
            retVal.add(framenum);
            retVal.add(properties.getString(AvPropertyKeys.FRAMELOCATOR_TIMECODE, ""));
            retVal.add(properties.getString(AvPropertyKeys.FRAMELOCATOR_COMMENT, ""));
            retVal.add(properties.getString(AvPropertyKeys.FRAMELOCATOR_COLOR, ""));
            retVal.add(properties.getString(AvPropertyKeys.FRAMELOCATOR_USERNAME, ""));
            retVal.add(properties.getString(AvPropertyKeys.FRAMELOCATOR_TRACK, ""));
            retVal.add(properties.getString(AvPropertyKeys.FRAMELOCATOR_TRACK_TYPE, ""));

            // Scans the whole map, not just annotation keys, and keeps only entries whose value is
            // "<reserved>". Each value is cast to String, so a non-String value in the map throws
            // ClassCastException here.
            Annotation annotation = new Annotation(properties);
            retVal.add(annotation.getText());
        }
        return retVal;
    }

    public PropertyMap getProperties() {
        return properties;
    }

    /**
     * Builds "<fl>", then one <p n="name">value</p> per entry, then "</fl>", passing name and
     * value through mobtoXML.xmlEncode. A null map yields "", and any null value throws
     * NullPointerException naming its key.
     */
    private String convertToXML() {

        if (properties != null) {
            StringBuilder xml = new StringBuilder();
            xml.append("<fl>");

            Set<Map.Entry<PropertyKey, Object>> unorderedSet = properties.entrySet();
            List<Map.Entry<PropertyKey, Object>> elementArray = new ArrayList<Map.Entry<PropertyKey, Object>>(unorderedSet);

            // Sorting by the key's toString makes the output independent of the map's iteration
            // order, so equal maps give equal strings; the n attribute itself uses
            // getPropertyName.
            Comparator<Map.Entry<PropertyKey, Object>> propertyKeyComparator = new Comparator<Map.Entry<PropertyKey, Object>>() {
                public int compare(Map.Entry<PropertyKey, Object> o1, Map.Entry<PropertyKey, Object> o2) {
                    PropertyKey k1 = o1.getKey();
                    PropertyKey k2 = o2.getKey();
                    return k1.toString().compareTo(k2.toString());
                }
            };

            Collections.sort(elementArray, propertyKeyComparator);

            for (Map.Entry<PropertyKey, Object> prop : elementArray) {
                Object value = prop.getValue();
                if ( value == null) {
                    throw new NullPointerException("Key ("+ prop.getKey() + ") conatians null value");
                }
                final PropertyKey k = prop.getKey();
                xml.append("<p n=\"" + mobtoXML.xmlEncode(k.getPropertyName()) + "\">" + mobtoXML.xmlEncode(value.toString()) + "</p>");
            }

            xml.append("</fl>");
            return xml.toString();
        }
        return "";
    }

    /**
     * Passes the whole string through mobtoXML.xmlDecode, parses it, and puts one property per "p"
     * node. Each property is keyed by the node's "n" attribute, with its text read by
     * extractNodeValueNoTrim. Values are stored as Strings, which Annotation's cast relies on.
     */
    private void convertFromXML(String xml) throws CommandFailedException {
        if (xml == null) {
            final String errorStr = InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
            LOG.log(Level.SEVERE, errorStr);
            throw new CommandFailedException(errorStr);
        }

        try {
            Reader xmlStringReader = new StringReader(mobtoXML.xmlDecode(xml));
            xmlReader x = new xmlReader(xmlStringReader);
            x.parse();

            // iterate through the properties
            NodeList iterMob = x.selectNodes("p");
            Node propertyNode;
            for (int i = 0; i < iterMob.getLength(); i++) {
                propertyNode = iterMob.item(i);
                NamedNodeMap attributes = propertyNode.getAttributes();
                final Node nameNode = attributes.getNamedItem("n");

                final String name = nameNode.getNodeValue();
                final String value = xmlReader.extractNodeValueNoTrim(propertyNode);

                properties.put(PropertyKey.get(name), value);
            }
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Failed to parse frame locator XML=" + xml, e);
        }
    }

    public String toString() {
        return convertToXML();
    }

    /**
     * Frame number, user name and color must match exactly, with a missing value read as "". Track
     * and track type only have to match when both sides are non-empty: "V1" against "" passes,
     * while "V1" against "V2" returns false. Comment, timecode, uid and annotations are not
     * compared.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        // compare the frame number first
        FrameLocator fl = (FrameLocator) o;

        PropertyKey common = AvPropertyKeys.FRAMELOCATOR_FRAME_NUM;
        if (!properties.getString(common, "").equals(fl.properties.getString(common, ""))) {
            return false;
        }

        common = AvPropertyKeys.FRAMELOCATOR_USERNAME;
        if (!properties.getString(common, "").equals(fl.properties.getString(common, ""))) {
            return false;
        }

        common = AvPropertyKeys.FRAMELOCATOR_COLOR;
        if (!properties.getString(common, "").equals(fl.properties.getString(common, ""))) {
            return false;
        }

        // an empty track or track type matches any value
        common = AvPropertyKeys.FRAMELOCATOR_TRACK;
        String local_track = properties.getString(common, "");
        String new_track = fl.properties.getString(common, "");
        if (local_track.length() != 0 && new_track.length() != 0 && !local_track.equals(new_track)) {
            return false;
        }

        common = AvPropertyKeys.FRAMELOCATOR_TRACK_TYPE;
        String local_described_slot = properties.getString(common, "");
        String new_described_slot = fl.properties.getString(common, "");
        return local_described_slot.length() == 0 || new_described_slot.length() == 0 || local_described_slot.equals(new_described_slot);
    }

    /**
     * In the map constructor it shares the caller's map; in the string constructor it fills its
     * own fresh one. Its text grows only through add, so only the map constructor can produce
     * non-empty getText output.
     */
    private final class Annotation {

        private static final String ANNOTATION_DELIMITER = ";";
        private static final String ANNOTATION_RESERVED_VALUE = "<reserved>";

        private AvCommand.PipeDelimitedString annotationString = new AvCommand.PipeDelimitedString();
        private PropertyMap dbPropertyList = new PropertyList();

        public Annotation(PropertyMap map) {
            set();
            dbPropertyList = map;
            Iterator iter = dbPropertyList.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry et = (Map.Entry) iter.next();
                PropertyKey k = (PropertyKey) et.getKey();
                String v = (String) et.getValue();
                add(k.getPropertyName(), v);
            }
        }

        public Annotation(String text) {
            set();
            if (text.length() > 0) {
                String[] list = text.split(ANNOTATION_DELIMITER);

                for (int i = 0; i < list.length; i++) {
                    dbPropertyList.put(PropertyKey.get(list[i]), ANNOTATION_RESERVED_VALUE);
                }
            }
        }

        /**
         * Both constructors call this first, so the joiner uses ';' and setTail(false) before any
         * name is added.
         */
        private void set() {
            annotationString.setTail(false);
            annotationString.setDelimiter(ANNOTATION_DELIMITER);
        }

        public PropertyMap getPropertyList() {
            return dbPropertyList;
        }


        private void add(String name, String value) {

            LOG.log(Level.FINEST, "Annotation::add(" + name + "," + value + ")");

            // Only names marked "<reserved>" are joined; a null value throws NullPointerException
            // here.
            if (value.equals(ANNOTATION_RESERVED_VALUE)) {
                annotationString.add(name);
                LOG.log(Level.FINEST, "annotationString=" + annotationString.toString());
            }
        }

        public String getText() {
            return annotationString.toString();
        }
    }
}
