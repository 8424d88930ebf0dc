/*
 * JAXB-bound XML form of an upload or download job, read from a jobInfo root element. Fields are
 * bound directly, so the getters below affect only Java callers. getGroupName appends a direction
 * taken from download, and getPriorityString turns the stored numeric priority into a HIGH, MEDIUM
 * or LOW label. deserialize is the single entry point from XML and returns null instead of
 * throwing when parsing fails.
 */
package com.dratetro.central.rnc.remoteuploadservice;

import java.io.StringReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

/**
 * Field access means JAXB reads and writes the fields themselves. propOrder, not the declaration
 * order, decides the element sequence; download, for instance, comes between amHostName and
 * localVolume.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder =
{
    "id", "clipName", "sourceReference", "spanList", "groupID", "groupName", "priority", "targetHiresAudioBitRate", "targetHiresAudioSamples", "defaultHiresAudioBitRate", "defaultHiresAudioSamples", "targetHiresVCID", "defaultHiresVCID", "targetProxyVCID", "amUser", "amPassword", "amHostName", "download", "localVolume", "destinationWorkspace", "destinationAssetPath"
})
@XmlRootElement(name = "jobInfo")
public class JobInfoDTO
{
    // Logs under the package name rather than the class name.
    private static final Logger LOG = Logger.getLogger(JobInfoDTO.class.getPackage().getName());
    protected String id;
    protected String clipName;
    // Elements marked required are declared mandatory in the binding; the others may be absent and
    // then stay null. Fields without an element annotation still map to elements of the same name,
    // since access is by field.
    @XmlElement(required = true)
    protected String sourceReference;
    @XmlElement(required = true)
    protected SpanListType spanList;
    protected String groupID;
    protected String groupName;
    // Holds the priority as text; getPriorityString expects a number, while setPriorityByString
    // stores whatever string it is given.
    protected String priority;
    protected String targetHiresAudioBitRate;
    protected String targetHiresAudioSamples;
    protected String defaultHiresAudioBitRate;
    protected String defaultHiresAudioSamples;
    protected String targetHiresVCID;
    protected String defaultHiresVCID;
    protected String targetProxyVCID;
    protected String amUser;
    protected String amPassword;
    protected String amHostName;
    @XmlElement(required = true)
    protected String localVolume;
    protected String destinationWorkspace;
    protected String destinationAssetPath;
    // Direction marker read by getGroupName.
    protected String download;
	
    public String getDownload() {
		return download;
	}
    
    public void setDownload(String value) {
		this.download = value;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String value)
    {
        this.id = value;
    }

    public String getClipName()
    {
        return clipName;
    }

    public void setClipName(String value)
    {
        this.clipName = value;
    }

    public String getSourceReference()
    {
        return sourceReference;
    }

    public void setSourceReference(String value)
    {
        this.sourceReference = value;
    }

    public SpanListType getSpanList()
    {
        return spanList;
    }

    public void setSpanList(SpanListType value)
    {
        this.spanList = value;
    }

    public String getGroupID()
    {
        return groupID;
    }

    public void setGroupID(String value)
    {
        this.groupID = value;
    }
    
    public String getGroupName()
    {
    	// only "full" or "partial" count as download; anything else, null and empty included, is upload
    	String direction = ("full".equalsIgnoreCase(download)
    			              || "partial".equalsIgnoreCase(download)) ? " (Download)" : " (Upload)";
    	
        // Concatenation turns a null groupName into the text "null" before the suffix, giving
        // "null (Upload)"; a name "News" with download "FULL" gives "News (Download)".
        return groupName + direction;
    }

    public void setGroupName(String value)
    {
        this.groupName = value;
    }

    // Bands: 1 to 10 give HIGH, 11 to 30 give MEDIUM, and 0, negatives and values above 30 give
    // LOW; for example "10" gives HIGH and "31" gives LOW.
    public String getPriorityString()
	{
    	try{
    		int pnumber = Integer.parseInt(priority);
    		if (pnumber > 0 && pnumber <=10) { 
    			return "HIGH";
    		} else if(pnumber > 10 && pnumber <=30) {
    			return "MEDIUM";
    		} else {
    			return "LOW";
    		}
    	} catch (NumberFormatException num) {
    		return "LOW";
    	}
	}
    
    // Stores the value verbatim without validation; only numeric text is ranked by
    // getPriorityString.
    public void setPriorityByString(String value)
    {
        this.priority = value;
    }

    public String getTargetHiresAudioBitRate()
    {
        return targetHiresAudioBitRate;
    }

    public void setTargetHiresAudioBitRate(String value)
    {
        this.targetHiresAudioBitRate = value;
    }

    public String getTargetHiresAudioSamples()
    {
        return targetHiresAudioSamples;
    }

    public void setTargetHiresAudioSamples(String value)
    {
        this.targetHiresAudioSamples = value;
    }

    public String getDefaultHiresAudioBitRate()
    {
        return defaultHiresAudioBitRate;
    }

    public void setDefaultHiresAudioBitRate(String value)
    {
        this.defaultHiresAudioBitRate = value;
    }

    public String getDefaultHiresAudioSamples()
    {
        return defaultHiresAudioSamples;
    }

    public void setDefaultHiresAudioSamples(String value)
    {
        this.defaultHiresAudioSamples = value;
    }

    public String getTargetHiresVCID()
    {
        return targetHiresVCID;
    }

    public void setTargetHiresVCID(String value)
    {
        this.targetHiresVCID = value;
    }

    public String getDefaultHiresVCID()
    {
        return defaultHiresVCID;
    }

    public void setDefaultHiresVCID(String value)
    {
        this.defaultHiresVCID = value;
    }

    public String getTargetProxyVCID()
    {
        return targetProxyVCID;
    }

    public void setTargetProxyVCID(String value)
    {
        this.targetProxyVCID = value;
    }

    public String getAmUser()
    {
        return amUser;
    }

    public void setAmUser(String value)
    {
        this.amUser = value;
    }

    public String getAmPassword()
    {
        return amPassword;
    }

    public void setAmPassword(String value)
    {
        this.amPassword = value;
    }

    public String getAmHostName()
    {
        return amHostName;
    }

    public void setAmHostName(String value)
    {
        this.amHostName = value;
    }

    public String getLocalVolume()
    {
        return localVolume;
    }

    public void setLocalVolume(String value)
    {
        this.localVolume = value;
    }

    public String getDestinationWorkspace()
    {
        return destinationWorkspace;
    }

    public void setDestinationWorkspace(String value)
    {
        this.destinationWorkspace = value;
    }

    public String getDestinationAssetPath()
    {
        return destinationAssetPath;
    }

    public void setDestinationAssetPath(String value)
    {
        this.destinationAssetPath = value;
    }

    // Builds a fresh JAXBContext on each call and unmarshals through a StAX reader made from the
    // content string.
    public static JobInfoDTO deserialize(String content)
    {
        try
        {
            JAXBContext jc = JAXBContext.newInstance(JobInfoDTO.class);
            Unmarshaller m = jc.createUnmarshaller();
            // parse without DTDs or external entities
            XMLInputFactory xif = XMLInputFactory.newFactory();
            // Both properties must be set before createXMLStreamReader, since the reader takes the
            // factory's settings when it is created.
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            XMLStreamReader reader = xif.createXMLStreamReader(new StringReader(content));
            // The cast holds because the context knows only JobInfoDTO and its jobInfo root; any
            // other root element fails to unmarshal and falls into the catch.
            return (JobInfoDTO) m.unmarshal(reader);
        }
        catch (Exception e)
        {
            // Every failure, including malformed XML and a null content string, ends here and
            // yields null, which JobInfo.update logs as a failed fetch.
            LOG.log(Level.SEVERE, "JobInfoDTO cannot deserialize job request - JAXB exception", e);
        }

        return null;
    }
}
