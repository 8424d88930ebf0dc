/*
 * Turns an XML mob summary into a list of mob objects. parseMobs(Reader) parses the text with
 * xmlReader, then builds one mob for each primary_mob element and then for each mob element. Each
 * mob is filled from its own attributes, the attr children of its attributes node, the locr
 * children of its locators node and the restriction children of its restrictions node. Finally,
 * mobs are linked to each other through their tag and uses values. The binaryFileType field is
 * state shared across mobs and across calls on the same instance.
 */
package com.dratetro.workgroup.abplugins.metadata;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.abplugins.util.Decoder;
import com.dratetro.workgroup.abplugins.util.DefaultDecoder;

import java.io.InvalidObjectException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.common.Log;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class xmltoMob {
	/**
	 * Type codes of attr elements, compared case-insensitively: U marks a user attribute and L
	 * marks a frame locator; any other code is stored as an 'S' attribute.
	 */
	private static final String USERATTRIBUTE  = "U";
	private static final String LOCRATTRIBUTE  = "L";

	private static final String NAME          = "name";
	private static final String TYPE          = "type";
	private static final String COLOR         = "color";
	private static final String USERNAME      = "user";
	private static final String TRACK         = "track";
	private static final String FRAME         = "frame";
	private static final String TRACK_TYPE    = "trackType";
	private static final String ANNOTATION    = "annotation";
	private static final String UID           = "uid";
	private static final String ID            = "id";
	private static final String MEDIATYPE     = "mediatype";

	private static final String ATTRIBUTESNODE= "attributes";
	private static final String ATTRNODE      = "attr";

	private static final String LOCATORNODE   = "locators";
	private static final String LOCRNODE      = "locr";

//	LOCATOR XML NODE ATTRIBUTES
	private static final String LOCRFORMAT     = "format";
	private static final String LOCRSIZE       = "size";
	private static final String RESOLUTIONUID  = "resolutionUID";
	private static final String SAMPLE_RATE    = "sample_rate";
	private static final String SAMPLE_SIZE    = "sample_size";
	private static final String NUMBER_OF_CHANNELS = "number_of_channels";

	private static final String RESTRICTIONS_NODE = "restrictions";
	private static final String RESTRICTION_NODE = "restriction";
	private static final String RESTRICTION_FRAME_NUM   = "frameNumber";
	private static final String RESTRICTION_DURATION    = "duration";
	private static final String RESTRICTION_DELETED     = "deleted";
	private static final String RESTRICTION_MODIFIED_DATE = "modifiedDate";
	private static final String RESTRICTION_COLOR = "color";
	private static final String RESTRICTION_USERNAME = "user";


	/**
	 * Starts as "AAF" and is overwritten by extractMobInfo whenever a mob declares binarytype, so
	 * a later mob without that attribute (even in a later parseMobs call) is given the most
	 * recently declared value rather than "AAF".
	 */
	private String binaryFileType;
	/**
	 * Applied to names and values on most paths, but not to internal 'I' attributes, binarytype,
	 * locator attributes or restriction fields.
	 */
	private Decoder decoder = new DefaultDecoder();

    /**
     * Used only to look up a user name for L attributes that carry no user.
     */
    ProjectNode project = null;        // project
    /**
     * Handed unchanged to mob.addLocator for every locator.
     */
    SSServerCheckInterface ssCheck = null;

	/**
	 * A null project is refused at construction, so extractAttr never has to check it; ssCheck is
	 * stored without a check.
	 */
	public xmltoMob( ProjectNode project, SSServerCheckInterface ssCheck ) throws CommandFailedException {
		binaryFileType = "AAF";	// STRUCTURED STORAGE AAF is default.
	    if ( project == null )
	        throw new CommandFailedException( "Failed to retrieve configuration node" );
	    this.project = project;
	    this.ssCheck = ssCheck;
	}

	/**
	 * Takes effect for values decoded after the call, so set it before parseMobs to affect a whole
	 * parse.
	 */
	public void setDecoder(Decoder newDecoder) {
		this.decoder = newDecoder;
	}

	/**
	 * Extract mob info such as ids and others attributes
	 */
	protected void extractMobInfo( NamedNodeMap attributes , mob target ) throws InvalidObjectException {
		String name;
		// Stays null unless the mob carries binarytype; after the loop a null means the shared
		// default is written into the mob, otherwise the mob's value becomes the new default.
		String binarytype = null;

		// A mob element whose attribute map is null aborts the whole parse, since parseMobs wraps
		// this exception.
		if ( attributes == null)
		    throw new InvalidObjectException("Invalid XML summary.");

        for ( int i = 0; i < attributes.getLength(); i++ ) {
        	name = attributes.item(i).getNodeName();

        	// tag, fn and uses are kept as raw internal attributes; parseDependencies later reads
        	// tag and uses by exactly these names.
        	if (   name.equals("tag")
        		|| name.equals("fn")
        		|| name.equals("uses") ) {
        		target.addAttribute( 'I' , name, attributes.item(i).getNodeValue());
        	} else {
            	// Only id is matched ignoring case; every other attribute name must match exactly,
            	// so "Name" falls through to the decoded 'S' case.
            	if (name.equalsIgnoreCase(ID))
            		target.setMobID(attributes.item(i).getNodeValue());

            	else if (name.equals("binarytype")) {
            		// Stored undecoded, unlike the generic 'S' case below.
            		target.addAttribute( 'S' , name, attributes.item(i).getNodeValue());
            		// record binary type for possible included Additional Mobs
            		binarytype = attributes.item(i).getNodeValue();
            	}
            	else if (name.equals(NAME))
            		target.addAttribute( 'U' , name, decoder.decode(attributes.item(i).getNodeValue()));
            	else if (name.equals("_IS_AMA"))
            		target.addAttribute( 'I' , name, attributes.item(i).getNodeValue());
            	else
                	if (name.equals("_SPANNED_CLIP_FILLER_REMOVED"))
                		target.addAttribute( 'I' , name, attributes.item(i).getNodeValue());
                	else
                		target.addAttribute( 'S' , name, decoder.decode(attributes.item(i).getNodeValue()));
        	}
		}

        // if binarytype wasn't defined assume the default binary type
		if (binarytype==null)
		    target.addAttribute( 'S' , "binarytype", binaryFileType );
		else
			binaryFileType = binarytype;
	}

	/**
	 * Extract mob attributes
	 */
	protected void extractAttr( NodeList parentNodes , mob target ) {
		// A mob with no attributes element simply gets no attr-derived attributes.
		if ( parentNodes == null || parentNodes.getLength() == 0 )
			return;

		// Only the first attributes node is used; attr elements under any further ones are
		// ignored.
		NodeList matched = xmlReader.selectNodes1(parentNodes.item(0), ATTRNODE);

		if ( matched == null )
			return;


		NamedNodeMap attributes;
		Node node;
		int i, j;
		String key;
		String value;
		String name;
		String type;
		String color;
		String username;
		String track;
		String frame;
		String trackType;
		String annotation;
		String uid;

    	for (i = 0; i < matched.getLength(); i++) {

    		// Defaults are reset for each attr: name, type, color and user start null, frame
    		// starts at "0", and the other locator fields start empty.
    		name = type = color = username = null;
    		track = ""; frame = "0"; trackType = ""; annotation = ""; uid = "";

    		node = matched.item(i);
			attributes = node.getAttributes();

    		for ( j = 0; j < attributes.getLength(); j++ ) {
    			key = attributes.item(j).getNodeName();
    			if ( NAME.equalsIgnoreCase(key) )
    				name = attributes.item(j).getNodeValue();
    			else if ( TYPE.equalsIgnoreCase(key) )
    				type = attributes.item(j).getNodeValue(); 
    			else if ( COLOR.equalsIgnoreCase(key) )
    				color = attributes.item(j).getNodeValue();
    			else if ( USERNAME.equalsIgnoreCase(key) )
    				username = attributes.item(j).getNodeValue();
    			else if ( TRACK.equalsIgnoreCase(key) )
    				track = attributes.item(j).getNodeValue(); 
    			else if ( FRAME.equalsIgnoreCase(key) )
    				frame = attributes.item(j).getNodeValue(); 
    			else if ( TRACK_TYPE.equalsIgnoreCase(key) )
    				trackType = attributes.item(j).getNodeValue();
    			else if ( ANNOTATION.equalsIgnoreCase(key) )
    				annotation = attributes.item(j).getNodeValue();
    			else if ( UID.equalsIgnoreCase(key) )
    				uid = attributes.item(j).getNodeValue(); 
    		}
    		// An attr lacking either name or type is dropped silently.
    		if ( name == null || type == null )
    			continue;

    		// The attribute value is the element's text content, not an XML attribute.
    		value = xmlReader.extractNodeValue(node);

    		// User attributes decode both key and value, but one named "name" (any case) is
    		// discarded so the mob keeps the name taken from the mob element.
    		if ( USERATTRIBUTE.equalsIgnoreCase(type) ) { // process User Attributes
    			if ( !name.equalsIgnoreCase(NAME) ) // Ignoring USER attribute : name
    				target.addAttribute( 'U', decoder.decode(name), decoder.decode(value));
    			else
	    			Log.writeDebug("Detected Name property inside User attribute list. value=" + value + ", Ignoring it because we use the one from mob name");
    		} else {
	    		// A locator attribute is recorded twice: as a raw 'L' attribute and as a
	    		// FrameLocator that carries the extra colour, user, track and frame data.
	    		if ( LOCRATTRIBUTE.equalsIgnoreCase(type) ) { // process Locator Attribute
		    		target.addAttribute( 'L', name, value );
		    		// A missing user falls back to the project's user name; if that lookup fails
		    		// the user becomes "" and the error is logged, so the locator is still added.
		    		if (username == null)
						try {
							username = AvUtil.getUserName ( project );
						} catch (CommandFailedException e) {
							username = "";
							Log.write(e);
						}
		    		target.addFrameLocator(new FrameLocator(name,value,color,username,track,frame,trackType,annotation,uid) );    			
	    		} else {
		        	// Any type other than U or L, including unknown codes, is stored as a decoded
		        	// system attribute.
		        	target.addAttribute( 'S', decoder.decode(name), decoder.decode(value) );		   
	    		}
    		}
    	}
	}


	/*
	 * extract and normalize locator info and add the locr attribute
	 */
	protected void extractLocator( NodeList parentNodes, mob target ) throws InvalidObjectException, IllegalAccessException{
		if ( parentNodes == null || parentNodes.getLength() == 0 )
			return;

		// As with attributes, only the locr children of the first locators node are read.
		NodeList matched = xmlReader.selectNodes1(parentNodes.item(0), LOCRNODE);

		if ( matched == null )
			return;

		String idvalue;
		String mediatype, name = "FILE MOB",
               format, size,
               resolutionUID, sampleRate,
               sampleSize, numberOfChannels;

		NamedNodeMap attributes;
		Node node;
		UID uid = null;
		for ( int i = 0; i < matched.getLength(); i++ ) {
			// Per-locator defaults: mediatype "none", numeric fields "0", format and channel count
			// empty.
			mediatype = "none";
			format = "";
			size = "0";
			resolutionUID = "0";
			sampleRate = "0";
			sampleSize = "0";
			numberOfChannels = "";

			node = matched.item(i);
			attributes = node.getAttributes();
			// A locr element whose attribute map is null aborts the parse.
			if ( attributes == null)
				throw new InvalidObjectException("locator mob id missing.");

			for ( int k = 0; k < attributes.getLength(); k++ ) {
				if ( ID.equalsIgnoreCase(attributes.item(k).getNodeName()) ) {
					idvalue = attributes.item(k).getNodeValue();
					// The id text is parsed into a UID, and its toAAFIDString form is what the
					// locator is stored under.
					uid = new UID(idvalue);
				} else if (MEDIATYPE.equalsIgnoreCase(attributes.item(k).getNodeName()))
					mediatype = attributes.item(k).getNodeValue(); 
				else if (NAME.equalsIgnoreCase(attributes.item(k).getNodeName()))
					name = attributes.item(k).getNodeValue(); 
				else if (LOCRFORMAT.equalsIgnoreCase(attributes.item(k).getNodeName()))
					format = attributes.item(k).getNodeValue(); 
				else if (LOCRSIZE.equalsIgnoreCase(attributes.item(k).getNodeName()))
					size = attributes.item(k).getNodeValue();
				else if (RESOLUTIONUID.equalsIgnoreCase(attributes.item(k).getNodeName()))
					resolutionUID = attributes.item(k).getNodeValue();
				else if (SAMPLE_RATE.equalsIgnoreCase(attributes.item(k).getNodeName()))
						sampleRate = attributes.item(k).getNodeValue();
				else if (SAMPLE_SIZE.equalsIgnoreCase(attributes.item(k).getNodeName()))
						sampleSize = attributes.item(k).getNodeValue();
				else if (NUMBER_OF_CHANNELS.equalsIgnoreCase(attributes.item(k).getNodeName()))
						numberOfChannels = attributes.item(k).getNodeValue();
			}
			// Logs the values about to be passed on, with the node text shown before decoding.
			Log.writeDebug(
					   "Adding Locator("
					+  uid.toAAFIDString()
					+ ","
					+ xmlReader.extractNodeValue(node)
					+ ","
					+ name
					+ ","
					+ mediatype
					+ ","
					+ resolutionUID
					+ ","
					+ numberOfChannels
					+ ")"
			);
			// Only the element text, which is the locator path or value, is decoded; name,
			// mediatype and the numeric fields are passed as found in the XML.
			target.addLocator(ssCheck,
					  uid.toAAFIDString()
					, decoder.decode(xmlReader.extractNodeValue(node))
					, name
					, mediatype
					, resolutionUID
					, format
					, size
					, sampleRate
					, sampleSize
					, numberOfChannels);					
		}
	}

	/**
	 * extract restriction info and add the restrictions to the mob
	 */
	protected void extractRestriction( NodeList parentNodes, mob target) throws InvalidObjectException, IllegalAccessException{
		if ( parentNodes == null || parentNodes.getLength() == 0 )
			return;

		// Reads the restriction children of the first restrictions node only.
		NodeList matched = xmlReader.selectNodes1(parentNodes.item(0), RESTRICTION_NODE);

		if ( matched == null )
			return;

		String idvalue;
		String frameNum, duration, modifiedDatetime, color, username, comment, deleted, attributes;
		NamedNodeMap nodeAttributes;
		Node node;
		UID uid = null;
		for ( int i = 0; i < matched.getLength(); i++ ) {

			// Defaults for each restriction: numeric fields "0", deleted "no", and the text fields
			// empty.
			frameNum = "0";
			duration = "0";
			modifiedDatetime = "0";
			color = "";
			username = "";
			comment = "";
			deleted = "no";
			attributes = "";

			node = matched.item(i);
			nodeAttributes = node.getAttributes();
			if ( nodeAttributes == null)
				throw new InvalidObjectException("Restriction mob id missing.");

			// The restriction's comment is the element's text content, taken before its attributes
			// are scanned and never decoded.
			comment = xmlReader.extractNodeValue(node);
			for ( int k = 0; k < nodeAttributes.getLength(); k++ ) {
				if (ID.equalsIgnoreCase(nodeAttributes.item(k).getNodeName()))
				{
					idvalue = nodeAttributes.item(k).getNodeValue();
					uid = new UID(idvalue);
				}
				else if (RESTRICTION_FRAME_NUM.equalsIgnoreCase(nodeAttributes.item(k).getNodeName()))
					frameNum = nodeAttributes.item(k).getNodeValue();
				else if (RESTRICTION_DURATION.equalsIgnoreCase(nodeAttributes.item(k).getNodeName()))
					duration = nodeAttributes.item(k).getNodeValue();
				else if (RESTRICTION_DELETED.equalsIgnoreCase(nodeAttributes.item(k).getNodeName()))
					deleted = nodeAttributes.item(k).getNodeValue();
				else if (RESTRICTION_MODIFIED_DATE.equalsIgnoreCase(nodeAttributes.item(k).getNodeName()))
					modifiedDatetime = nodeAttributes.item(k).getNodeValue();
				else if (RESTRICTION_COLOR.equalsIgnoreCase(nodeAttributes.item(k).getNodeName()))
					color = nodeAttributes.item(k).getNodeValue();
				else if (RESTRICTION_USERNAME.equalsIgnoreCase(nodeAttributes.item(k).getNodeName()))
						username = nodeAttributes.item(k).getNodeValue();
			}
			// Each restriction becomes its own Restriction object keyed by the AAF form of its id.
			target.addRestriction(new Restriction(uid.toAAFIDString(), frameNum, duration, modifiedDatetime, color, username, comment, deleted, attributes));
		}
	}		
	
	/**
	 * Builds one mob per element named primaryMobType and appends it to mobList in document order.
	 */
	private void parseMobAux (xmlReader reader, ArrayList<mob> mobList, String primaryMobType, String primaryMobValue)
	throws InvalidObjectException, IllegalAccessException {

		NodeList iterMob = reader.selectNodes(primaryMobType);
		Node mobnode;

        for ( int i = 0; i < iterMob.getLength(); i++ ) {

        	mob target = new mob();
    		mobnode = iterMob.item(i);

        	// Mob info is extracted first so the mob's binarytype (or the inherited default) is
        	// set before its children are processed.
        	extractMobInfo (mobnode.getAttributes(), target);// extract mob
        	extractAttr (xmlReader.selectNodes1(mobnode, ATTRIBUTESNODE), target);	// extract attributes
			extractLocator (xmlReader.selectNodes1(mobnode, LOCATORNODE), target);
			extractRestriction(xmlReader.selectNodes1(mobnode, RESTRICTIONS_NODE), target);
			// Marks every mob as primary ("1") or not ("0") as an internal attribute, after the
			// XML values, for use by callers.
			target.addAttribute('I' , "primary", primaryMobValue );
			mobList.add(target);   // save prepared mob for return
        }
	}
	
	private void parsePrimaryMob (xmlReader reader, ArrayList<mob> mobList) throws InvalidObjectException, IllegalAccessException {
    	// Called before parseMobs, so primary mobs always come first in the returned list.
    	parseMobAux(reader, mobList, "primary_mob", "1");
	}
	
	private void parseMobs (xmlReader reader, ArrayList<mob> mobList) throws InvalidObjectException, IllegalAccessException {
		parseMobAux(reader, mobList, "mob", "0");
	}
	
	/**
	 * Works in two passes so that a mob may use a tag declared by a later mob in the list.
	 */
	private void parseDependencies (ArrayList<mob> mobList) {
		Map<String, mob> dependencyTable = new HashMap<String, mob>();
    	String tag, uses;
    	String[] useList;
		for ( mob target: mobList ) {
			tag = ((String) target.getInternalAttr("tag"));
			// If two mobs share a tag, the later one wins the table entry.
			if (tag !=null)
				dependencyTable.put(tag, target);
		}

		for ( mob target: mobList ) {
			uses = (String) target.getInternalAttr("uses");
			if (uses!=null && uses.length()>0) {
				// Splits on single spaces: "a b" yields lookups for a and b, and a tag missing
				// from the table makes the lookup yield null, which is still passed to
				// addDependency.
				useList = uses.split(" ");
				for (int j=0; j < useList.length; j++ ) {
						mob m = dependencyTable.get(useList[j]);
						target.addDependency(m);
				}
			}
		}

	}
	
	/**
	 * function responsable to parse the xml into mobs structure  
	 */
	public ArrayList<mob> parseMobs (Reader input) throws CommandFailedException {
		
		// Filled in place by the helpers; it stays empty when the XML holds no primary_mob or mob
		// elements.
		ArrayList<mob> mobList = new ArrayList<mob>();
		try {
	        
	        xmlReader reader = new xmlReader( input );
	        // Parsing must finish before any selectNodes call, since every helper queries this
	        // reader.
	        reader.parse();
	
	        // Primary Mobs attribute parsing
	    	parsePrimaryMob(reader, mobList);
	
			// Normal Mobs attribute parsing
	    	parseMobs(reader, mobList);
	
	    	// Resolve mob dependencies
	    	parseDependencies(mobList);
	
		} catch (Exception e) {
			
			// Any exception from parsing, extraction or dependency linking, including runtime
			// ones, is reported as a localized CreateMobFailed error with the original exception
			// as both its argument and its cause.
			Object[] objects = { e };		
			CommandFailedException ex = CommandFailedException.format (InterplayLegacyLocalization.getInstance(), "com.dratetro.workgroup.abplugins.exception.CreateMobFailed", objects);
			ex.initCause(e);
		    throw ex;
		}
        // Returns primary mobs followed by ordinary mobs, each already linked to the mobs it uses.
        return mobList;		
	}
}
