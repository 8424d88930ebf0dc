/*
 * Holds one restriction as a property map and converts it between three forms: separate field
 * values, a list of display strings, and an XML fragment of p elements. The map is filled in one
 * of three ways: passed in directly, built from field values plus a ';'-separated name list
 * expanded by the inner Annotation class, or parsed from XML by convertFromXML. toString writes
 * the map back out through convertToXML, with keys sorted by name. The private isTrue check is
 * shared by getStrings and convertToXML, so that "1", "true", "deleted" and "yes" all count as a
 * set deleted flag.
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

public class Restriction {
	private static final Logger LOG = Logger.getLogger(Restriction.class.getName());
	
	/**
	 * Backing store for every field; the map-taking constructor replaces this default, while the
	 * other two constructors fill it in place.
	 */
	private PropertyMap properties = new PropertyList();
	
	static public final int INVALID_DATABASE_ID = -1;
	
	/**
	 * Values emitted by getStrings for the deleted flag; FLAG_FALSE is also the deleted value
	 * equals assumes when none is stored.
	 */
	private static final String FLAG_TRUE = "yes";
	private static final String FLAG_FALSE = "no";
	
	public Restriction(PropertyMap map) {
		// The given map is held by reference, so later changes made through either reference are
		// seen by both.
		this.properties = map;
	}
	
	public Restriction(String uid, 
				String frameNumber, 
				String duration, 
				String modificationTime, 
				String color,
				String username,
				String comment,
				String deleted,
				String attributesString
				) {
		
		properties.put(AvPropertyKeys.DRM_UID, uid);
		properties.put(AvPropertyKeys.DRM_FRAME_NUM, frameNumber);
		properties.put(AvPropertyKeys.DRM_DURATION, duration);
		properties.put(AvPropertyKeys.DRM_MODIFICATION_TIME, modificationTime);
		properties.put(AvPropertyKeys.DRM_COLOR, color);
		properties.put(AvPropertyKeys.DRM_USERNAME, username);
		properties.put(AvPropertyKeys.DRM_COMMENT, comment);
		properties.put(AvPropertyKeys.DRM_DELETED, deleted);

		// Each ';'-separated name in attributesString becomes a key mapped to the reserved marker,
		// and these keys are merged over the fields above; e.g. "a;b" adds keys a and b.
		Annotation annotation = new Annotation(attributesString);
		properties.putAll(annotation.getPropertyList());
	}
	
	public Restriction(String xml) throws CommandFailedException
	{
		// Parses into the default empty map; a null xml throws, while a parse error is only
		// logged, leaving whatever properties were read before it.
		convertFromXML(xml);
	}
	
	/**
	 * Returns an empty list when no frame number is stored; otherwise six strings in fixed order:
	 * uid, frame number, duration, comment, the deleted flag normalised to yes or no, and
	 * modification time, with missing text fields as empty strings.
	 */
	public List<String> getStrings(int databaseId) {
		
		List<String> retVal =  new ArrayList<String>();
		
		String framenum = properties.getString(AvPropertyKeys.DRM_FRAME_NUM, null);
		String deleted = properties.getString(AvPropertyKeys.DRM_DELETED, null);

		if (framenum!=null) {
			
			retVal.add(properties.getString(AvPropertyKeys.DRM_UID, "")); 
			retVal.add(framenum);
			retVal.add(properties.getString(AvPropertyKeys.DRM_DURATION, ""));
			retVal.add(properties.getString(AvPropertyKeys.DRM_COMMENT, ""));
			if (isTrue(deleted))
				retVal.add(FLAG_TRUE);
			else
				retVal.add(FLAG_FALSE);
			retVal.add(properties.getString(AvPropertyKeys.DRM_MODIFICATION_TIME, ""));
		}
		return retVal;
	}

	
	public PropertyMap getProperties()
	{
		return properties;
	}
	
	 private String convertToXML() {
		// A null map yields an empty string instead of an empty fl element.
		if (properties != null){
			StringBuilder xml = new StringBuilder();
			xml.append("<fl>");

			// The properties are ordered by name.
			Set<Map.Entry<PropertyKey,Object>> unorderedSet = properties.entrySet();

			List<Map.Entry<PropertyKey,Object>> elementArray = new ArrayList<Map.Entry<PropertyKey,Object>>(unorderedSet);

			// Sorting by the key's string form makes the output independent of the map's iteration
			// order, so maps with equal contents produce identical XML.
			Comparator<Map.Entry<PropertyKey,Object>> propertyKeyComparator = new Comparator<Map.Entry<PropertyKey,Object>>() {
				@Override
				public int compare(Map.Entry<PropertyKey,Object> o1, Map.Entry<PropertyKey,Object> o2) {
					PropertyKey k1 = o1.getKey();
					PropertyKey k2 = o2.getKey();

					return k1.toString().compareTo(k2.toString());
				}
			};

			Collections.sort(elementArray, propertyKeyComparator);

			for (Map.Entry<PropertyKey,Object> prop : elementArray) {
				Object value = prop.getValue(); 
				// A null value aborts the whole conversion rather than being written.
				if (value == null)
					throw new NullPointerException("Key ("+prop.getKey()+") conatians null value");
				
				PropertyKey k = prop.getKey();
				
				// The deleted flag is written as a numeric value: true / yes map to 1, anything else to 0.
				if ("deleted".equalsIgnoreCase(k.getPropertyName())) {
					if (isTrue(value.toString()))
						value = new String("1");
					else
						value = new String("0");
				}
				
				// Each entry becomes one p element with the name in attribute n and the value as
				// text, both passed through mobtoXML.xmlEncode.
				xml.append("<p n=\"").append(mobtoXML.xmlEncode(k.getPropertyName())).append("\">").append(mobtoXML.xmlEncode(value.toString())).append("</p>");
			}
			xml.append("</fl>");
			return xml.toString();
		}
		else
			return "";
	 }
	 
	private void convertFromXML(String xml) throws CommandFailedException
	{
		if (xml == null) {
			String errorStr = InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
			LOG.log(Level.SEVERE, errorStr);
			throw new CommandFailedException(errorStr);
		}
		
		try {
			// The whole input is run through mobtoXML.xmlDecode before parsing; each p element's n
			// attribute becomes a key holding the element's untrimmed text, so a deleted flag
			// written as "1" reads back as "1".
			Reader xmlStringReader = new StringReader(mobtoXML.xmlDecode(xml));
			xmlReader x = new xmlReader(xmlStringReader);
		
			// parse xml
			x.parse();
			NodeList iterMob = x.selectNodes("p");
		
			for(int i =0; i < iterMob.getLength(); i++) {
				Node propertyNode = iterMob.item(i);
				
				NamedNodeMap attributes = propertyNode.getAttributes(); 
				Node nameNode = attributes.getNamedItem("n");
				String name = nameNode.getNodeValue();
							
				String value = xmlReader.extractNodeValueNoTrim(propertyNode);
				
				properties.put(PropertyKey.get(name), value);
			}
		} catch(Exception e) {
			LOG.log(Level.WARNING, "Failed to parse restriction XML=" + xml,e);
		}
	}

	@Override
	public String toString()
	{
		 return convertToXML();
	}
	
	@Override
	public boolean equals(Object o) {
		// Only frame number, duration, comment and deleted flag are compared, as raw strings; uid,
		// color, username and modification time are ignored, and a missing deleted flag counts as
		// "no".
		if (o == null)
			return false;
		Restriction restriction = (Restriction)o;
		
		if (!properties.getString(AvPropertyKeys.DRM_FRAME_NUM, "").equals(restriction.properties.getString(AvPropertyKeys.DRM_FRAME_NUM, "")))
			return false;
		if (!properties.getString(AvPropertyKeys.DRM_DURATION, "").equals(restriction.properties.getString(AvPropertyKeys.DRM_DURATION, "")))
			return false;
		if (!properties.getString(AvPropertyKeys.DRM_COMMENT, "").equals(restriction.properties.getString(AvPropertyKeys.DRM_COMMENT, "")))
			return false;
		if (!properties.getString(AvPropertyKeys.DRM_DELETED, FLAG_FALSE).equals(restriction.properties.getString(AvPropertyKeys.DRM_DELETED, FLAG_FALSE)))
			return false;
		return true;
	}
	
	/**
	 * Case-insensitive; null or any other text counts as false.
	 */
	private static boolean isTrue(String flag) {
		return "1".equalsIgnoreCase(flag) || "true".equalsIgnoreCase(flag) || 
				"deleted".equalsIgnoreCase(flag) || FLAG_TRUE.equalsIgnoreCase(flag);
	}
	
	/**
	 * Translates between a ';'-separated list of names and map entries whose value is the reserved
	 * marker.
	 */
	private final class Annotation {
		private static final String ANNOTATION_DELIMITER = ";";
		/**
		 * Marker value that tags a key as an annotation name rather than real data.
		 */
		private static final String ANNOTATION_RESERVED_VALUE = "<reserved>";
		
		private AvCommand.PipeDelimitedString annotationString = new AvCommand.PipeDelimitedString();
		private PropertyMap dbPropertyList = new PropertyList();
	
		/**
		 * Only entries whose value equals the marker are appended to the delimited text; values
		 * are cast to String, so a non-string value throws ClassCastException.
		 */
		public Annotation(PropertyMap pMap) {
			set();
			dbPropertyList = pMap;
			
			for (Iterator iter = dbPropertyList.entrySet().iterator(); iter.hasNext(); /* */)
			{
				Map.Entry et = (Map.Entry)iter.next();
				PropertyKey k = (PropertyKey)et.getKey();
				String v = (String)et.getValue();
				add(k.getPropertyName(),v);
			}
		}
		
			public Annotation(String text) {
			set();
			// An empty string adds nothing; e.g. "color;size" adds keys color and size, both
			// mapped to the marker.
			if (text.length()>0)
			{
				String[] list = text.split(ANNOTATION_DELIMITER);
				for (int i=0; i<list.length; i++)
					dbPropertyList.put(PropertyKey.get(list[i]), ANNOTATION_RESERVED_VALUE);
			}
		}
	
		private void set() {
			// Uses ';' as the separator, matching the split in the string constructor, so getText
			// joins names the same way they are read.
			annotationString.setTail(false);
			annotationString.setDelimiter(ANNOTATION_DELIMITER);
		}
		
		public PropertyMap getPropertyList() {
			return dbPropertyList;
		}
		
		private void add(String name, String value) {
			LOG.log(Level.FINEST, "Annotation::add(" + name + "," + value + ")");
			
			if (value.equals(ANNOTATION_RESERVED_VALUE))
			{
			annotationString.add(name);
			LOG.log(Level.FINEST, "annotationString=" + annotationString.toString());
			}
		}
		
		public String getText() {
			return annotationString.toString();
		}
	}
}
