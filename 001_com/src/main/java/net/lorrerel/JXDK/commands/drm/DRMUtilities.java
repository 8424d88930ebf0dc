package net.lorrerel.JXDK.commands.drm;

import com.dratetro.workgroup.abplugins.metadata.mobtoXML;
import com.dratetro.workgroup.abplugins.metadata.xmlReader;
import com.dratetro.workgroup.media.util.UMID;

import java.io.Reader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.PropertyTypeException;
import net.lorrerel.JXDK.commands.annotations.AnnotationColor;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.common.Instant;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility class for frame locators.
 * 
 */
public final class DRMUtilities
{

	/**
	 * Private constructor prevents instantiation of this class
	 */
	private DRMUtilities()
	{};

	private static final int UMID_STRING_LENGTH = JXDKUtilities.randomUMID().toString()
	.length();

	private static final Logger logger = Logger.getLogger(DRMUtilities.class.getName());

	private static final Level level = Level.FINEST;

	/**
	 * DRM properties names and accessors
	 */
	public static final String DRM_PROP_COLOR = "Color";
	public static final String DRM_PROP_COMMENT = "Comment";
	public static final String DRM_PROP_FRAMENUMBER = "FrameNumber";
	public static final String DRM_PROP_USERNAME = "Username";
	public static final String DRM_PROP_DELETED = "deleted";
	public static final String DRM_PROP_MODDATE = "modDate";
	public static final String DRM_PROP_DURATION = "length";
	public static final String DRM_PROP_UID = "id";
	
	public static final PropertyKey DRM_FRAME_NUM = PropertyKey.get(DRM_PROP_FRAMENUMBER);
	public static final PropertyKey DRM_COMMENT = PropertyKey.get(DRM_PROP_COMMENT);
	public static final PropertyKey DRM_COLOR = PropertyKey.get(DRM_PROP_COLOR);
	public static final PropertyKey DRM_USERNAME = PropertyKey.get(DRM_PROP_USERNAME);
	public static final PropertyKey DRM_DELETED = PropertyKey.get(DRM_PROP_DELETED);
	public static final PropertyKey DRM_LENGTH = PropertyKey.get(DRM_PROP_DURATION);
	public static final PropertyKey DRM_MOD_DATE = PropertyKey.get(DRM_PROP_MODDATE);
	public static final PropertyKey DRM_UID = PropertyKey.get(DRM_PROP_UID);
	
	private static final List<PropertyKey> drmKeys = Arrays.asList(DRM_COLOR, DRM_COMMENT, DRM_FRAME_NUM, DRM_USERNAME, DRM_DELETED, 
			DRM_UID, DRM_LENGTH, DRM_MOD_DATE);
	
	/**
	 * Maps a <code>PropertyMap</code> to a <code>Drm</code>.
	 * 
	 * @param pm the mappee
	 * @return a DRM
	 * @throws PropertyNotSetException
	 * @throws PropertyTypeException
	 */
	public static final DRM propertyMapToDRM(PropertyMap pm) throws PropertyNotSetException,
	PropertyTypeException
	{
		return propertyMapToDRM(pm, "");
	}

	/**
	 * Maps a <code>PropertyMap</code> to a <code>Drm</code>, and uses a default user
	 * name that will be set to the <code>Drm</code> if the <code>PropertyMap</code> doesn't 
	 * contain a <code>Username</code> property.
	 * 
	 * @param pm the mappee
	 * @param defaultUser use this if no username is found in properties
	 * @return a DRM
	 * @throws PropertyNotSetException
	 * @throws PropertyTypeException
	 */
	public static final DRM propertyMapToDRM(PropertyMap pm, String defaultUser)
	throws PropertyNotSetException, PropertyTypeException
	{
		// Uid, frame number and length are read without defaults; the other fields fall back to
		// defaults.
		UMID uid = parseUid(pm.getString(DRM_UID));
		long frameNumber = pm.getLong(DRM_FRAME_NUM);
		long duration = pm.getLong(DRM_LENGTH);
		String user = pm.getString(DRM_USERNAME, null == defaultUser ? "" : defaultUser);
		DRM.Builder drmb = new DRM.Builder(uid, frameNumber, duration, user);

		String color = pm.getString(DRM_COLOR, AnnotationColor.UNDEFINED.name());
		// The stored color name is upper-cased before lookup, so "red" and "RED" both match; an
		// unknown name makes valueOf throw IllegalArgumentException.
		drmb.color(AnnotationColor.valueOf(color.toUpperCase()));

		String comment = pm.getString(DRM_COMMENT, "");
		drmb.comment(comment);

		String deleted = pm.getString(DRM_DELETED, "0");
		// Only 1, true, deleted or yes, in any case, mark the DRM deleted; any other value, or an
		// absent property, means not deleted.
		if ("1".equalsIgnoreCase(deleted) || "true".equalsIgnoreCase(deleted)
				|| "deleted".equalsIgnoreCase(deleted) || "yes".equalsIgnoreCase(deleted))
		{
			drmb.deleted(true);
		}
		else
		{
			drmb.deleted(false);
		}

		int modDate = pm.containsKey(DRM_MOD_DATE) ? pm.getInt(DRM_MOD_DATE) : 0;
		// The cast to long comes before multiplying, so the product cannot overflow int; 90
		// seconds becomes 90000 ms.
		long modMillis = (long) modDate * 1000; // seconds to milliseconds

		// A modDate of 0 means unset, and no modification time is applied.
		if (0 != modDate)
		{
			drmb.modificationTime(Instant.valueOf(modMillis));
		}
		return drmb.create();
	}

	private static void log(String msg)
	{
		if (logger.isLoggable(level))
		{
			synchronized (logger)
			{
				logger.finest(msg);
			}
		}
	}

	/**
	 * Trivial UID converter. Takes a "{}" delimited smpte uid or a plain smpte uid and
	 * returns its UMID representation.
	 *
	 * @param uid in '{...} or plain smpte format
	 * @return the UMID of the plain smpte format; a '{...} multipart version is converted
	 *         to the plain smpte format first.
	 */
	public static UMID parseUid(String uid)
	{
		if (uid.contains("{"))
		{
			// Dashes and braces are stripped, so the braced layout produced by formatLegacyUid is
			// accepted here too.
			String digits = uid.replaceAll("-", "").replaceAll("\\{", "").replaceAll("\\}", "");
			if (64 != digits.length())
			{
				throw new IllegalArgumentException("UID string " + uid + "does not contain 64 chars but " + digits.length());
			}
			// The 64 characters are regrouped as 26-6-16-12-4 with dashes between groups.
			uid =  new StringBuilder(digits.substring(0, 26)).append("-").append(digits.substring(26, 32)).append("-").append(digits.substring(32, 48))
			.append("-").append(digits.substring(48, 60)).append("-").append(digits.substring(60)).toString();
		}
		return new UMID(uid);
	}

	/**
	 * Converts a <code>Drm</code> into a <code>PropertyMap</code>.
	 *
	 * @param drm a DRM
	 *
	 * @return the equivalent property map
	 */
	public static final PropertyMap drmToPropertyMap(DRM drm)
	{
		PropertyMap pm = new PropertyList();
		pm.put(DRM_UID, formatLegacyUid(drm.getUid().toString()));
		pm.put(DRM_COLOR, drm.getColor().name());
		pm.put(DRM_COMMENT, drm.getComment());
		pm.put(DRM_FRAME_NUM, drm.getFrameNumber());
		pm.put(DRM_LENGTH, drm.getDuration());
		pm.put(DRM_USERNAME, drm.getUserName());
		if (drm.isDeleted())
		{
			// The deleted flag is written only when true; readers treat its absence as "0",
			// meaning not deleted.
			pm.put(DRM_DELETED, "1");
		}
		// Stored in seconds, the reverse of propertyMapToDRM's multiplication by 1000.
		pm.put(DRM_MOD_DATE, (int) (drm.getModificationTime().getMillis() / 1000));
		return pm;
	}

	private static final String formatLegacyUid(String smpteUid)
	{
		String legacyUid = smpteUid;
		// Input that already contains a brace is returned unchanged.
		if (!smpteUid.contains("{"))
		{
			String digits = smpteUid.replaceAll("-", "");
			if (64 != digits.length())
			{
				throw new IllegalArgumentException("UID string " + smpteUid + "does not contain 64 chars but " + digits.length());
			}
			
			// The 64 characters are regrouped as 24-2-2-2-2 followed by a braced 8-4-4-16.
			legacyUid =  new StringBuilder(digits.substring(0, 24)).append("-").append(digits.substring(24, 26)).append("-").
				append(digits.substring(26, 28)).append("-").append(digits.substring(28, 30)).append("-")
				.append(digits.substring(30, 32)).append("-{").append(digits.substring(32, 40)).append("-")
				.append(digits.substring(40, 44)).append("-").append(digits.substring(44, 48))
				.append("-").append(digits.substring(48)).append("}").toString();
		}
		
		return legacyUid;
	}


	/**
	 * Generate XML representation of DRM properties.
	 * Will generate an XML of the style:
	 * <p/>
	 * <pre>
	 *   &lt;fl&gt;
	 *      &lt;p n=&quot;Property1&quot;&gt;Value1&lt;/p&gt;
	 *      &lt;p n=&quot;Property2&quot;&gt;Value2&lt;/p&gt;
	 *      ...
	 *   &lt;/fl&gt;
	 * </pre>
	 * 
	 * @param properties PropertyMap with DRM properties.
	 * @return the XML representation
	 */
	public static String drmPropertiesToString(PropertyMap properties)
	{
		if (properties != null)
		{
			StringBuffer xml = new StringBuffer();
			xml.append("<fl>");
			// Only the keys in drmKeys are written, always in that fixed order; all other
			// properties are dropped.
			for(PropertyKey key: drmKeys) {
				if(properties.containsKey(key)) {
					xml.append("<p n=\"" + mobtoXML.xmlEncode(key.getPropertyName()) + "\">" + mobtoXML.xmlEncode(String.valueOf((Object) properties.get(key))) + "</p>");
				}
			}

			xml.append("</fl>");
			String rc = xml.toString();
			log("Created DRM xml representation: " + rc);
			return rc;
		}
		// A null map gives an empty string rather than an empty fl element.
		return "";
	}

	/**
	 * Create a DRM PropertyMap representation out of an XML string.
	 * Will parse the values of the given XML string.
	 * 
	 * @param xml XML string to parse from.
	 * @return PropertyMap with the values from the XML string.
	 */
	public static PropertyMap stringToDrmProperties(String xml)
	{
		PropertyMap properties = new PropertyList();
		// A null input gives an empty map.
		if (null != xml)
		{
			try
			{
				Reader xmlStringReader = new StringReader(xml);
				xmlReader x = new xmlReader(xmlStringReader);
				x.parse();
				
				NodeList iterMob = x.selectNodes("p");
				for (int i = 0; i < iterMob.getLength(); i++)
				{
					Node propertyNode = iterMob.item(i);
					NamedNodeMap attributes = propertyNode.getAttributes();
					Node nameNode = attributes.getNamedItem("n");
					String name = nameNode.getNodeValue();
					String value = xmlReader.extractNodeValueNoTrim(propertyNode);
					// Every value is stored as a string, whatever its property.
					properties.put(PropertyKey.get(name), value);
				}
			}
			catch (Exception e)
			{
				// A parse failure is logged only at FINEST, and the map keeps the entries read
				// before the failure.
				log("Failed to parse frame locator XML="+xml);
			}
		}
		log("Created DRM PropertyMap representation: "+properties.toString());
		return properties;
	}

	/**
	 * Checks if the string is at least as long as a UMID string and can be parsed as a UMID.
	 * 
	 * @param rstUID the uid string to check
	 */
	public static boolean isValidUMID(String rstUID)
	{
		
		// Strings shorter than a UMID string are rejected without attempting a parse.
		if(rstUID.length() < UMID_STRING_LENGTH)
			return false;
		
		try
		{
			new UMID(rstUID);
			return true;
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
	}
	
}
