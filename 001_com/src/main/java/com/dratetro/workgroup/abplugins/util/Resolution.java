package com.dratetro.workgroup.abplugins.util;

import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.common.ToStringHelper;

import org.jetbrains.annotations.NonNls;

/**
 * Resolution Object is an immutable object. Immutability guarantees that once
 * published, there is no way this object can be made to go to a bad state.
 */

public class Resolution implements Comparable<Resolution>
{
    private final PropertyKey property;

    private final String displayName;
    private final int vcid;
    private final int ranking;
    private final float aspectRatio;

    /**
     * Common Constructor that enforces all fields to be set before they can use the
     * object.
     * 
     * @param displayName
     *            Display name of the object
     * @param vcid
     *            VCID value of the object
     * @param ranking
     *            ranking of the resolution item.
     * @param aspectRatio
     *            Resolution item's aspect ratio.
     */
    Resolution(String displayName, @NonNls int vcid, int ranking, float aspectRatio)
    {
        // This key matches the per-format keys written by MediaStatusUtil; for example, display
        // name "X" gives "com.dratetro.workgroup.ResolutionList.X".
        this.property = PropertyKey.get("com.dratetro.workgroup.ResolutionList." + displayName, 16);
        this.displayName = displayName;
        this.vcid = vcid;
        this.ranking = ranking;
        this.aspectRatio = aspectRatio;
    }

    /**
     * @return Ranking of the immutable resolution item.
     */
    public int getRanking()
    {
        return ranking;
    }

    /**
     * @return Get the visual display name for the resolution.
     */
    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * @return true if the resolutions is a video.
     */
    public boolean isVideo()
    {
        // A VCID of 0 or above is video, -50 to -60 inclusive is ancillary, and any other negative
        // value is audio. For example, -5 is audio, -55 is ancillary and -61 is audio.
        return vcid >= 0;
    }

    /**
     * @return true if the resolutions is a audio.
     */
    public boolean isAudio()
    {
        return !isVideo() && !isAncillary();
    }

    /**
     * @return true if the resolutions is a ancillary.
     */
    public boolean isAncillary()
    {
        return vcid <= -50 && vcid >= -60;
    }

    /**
     * Convenience method that checks for a resolution Uid to see if it is a
     * Proxy Uid.
     * 
     * @return True if resolutionid is proxy.
     */
    public boolean isProxy()
    {
    	// Video VCIDs 1500, 1501, 4000, 4001, 4007 and 4008 are proxy. Ancillary goes through the
    	// audio check, where only -5 qualifies, so ancillary is never proxy.
    	if(isVideo())
    		return isProxyVideo(getVCID());
		return isProxyAudio(getVCID());
    }

    public boolean isStreamable()
    {
    	// Ancillary also takes the audio branch, where only -5 is streamable.
    	if(isVideo())
    		return isStreamableVideo(getVCID());
		return isStreamableAudio(getVCID());
    }
    
    public PropertyKey getProperty()
    {
        return property;
    }

    public int getUID()
    {
        return getVCID();
    }

    /**
     * This orders by display name, while equals and hashCode use the VCID. Two resolutions with
     * the same name and different VCIDs therefore compare as 0 yet are not equal.
     */
    public int compareTo(Resolution other) 
    {
        return getDisplayName().compareTo(other.getDisplayName());
    }
    
    public int getVCID()
    {
        return vcid;
    }

    public float getAspectRatio()
    {
        return aspectRatio;
    }

    public String toString()
    {
        return new ToStringHelper(this).appendProperties(this).toString();
    }

    /**
     * Identity is the VCID alone, and the exact class check means a subclass instance never equals
     * a Resolution.
     */
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        final Resolution item = (Resolution) o;

        return vcid == item.vcid;
    }

    /**
     * Matches equals by hashing only the VCID.
     */
    public int hashCode()
    {
        return vcid;
    }

    private static boolean isProxyVideo(int resolutionID)
    {
        if (resolutionID < 1500)
            return false;
        else if (resolutionID > 4008)
            return false;
        else if (resolutionID == 4000 || resolutionID == 4001 || resolutionID == 4007 || resolutionID == 4008)
            return true;
        else if (resolutionID == 1500 || resolutionID == 1501)
            return true;
        return false;
    }

    private static boolean isProxyAudio(int resolutionID)
    {
        if (resolutionID == -5)
            return true;
        return false;
    }
    
    private static boolean isStreamableVideo(int resolutionID)
    {
    	if(	resolutionID == 1510 	||
    		resolutionID == 3472	||
    		resolutionID == 3473	||
    		resolutionID == 3474	||
    		resolutionID == 3475	||
    		resolutionID == 3470	||
    		resolutionID == 3471	||
    		resolutionID == 3476	||
    		resolutionID == 3477	||
    		resolutionID == 3478	||
    		resolutionID == 3479	||
    		resolutionID == 3491	||
    		resolutionID == 3492	||
    		resolutionID == 3484	||
    		resolutionID == 3485	||
    		resolutionID == 1509 )
    	{
    		return true;
    	}
    	return false;
    }

    private static boolean isStreamableAudio(int resolutionID)
    {
        if (resolutionID == -5)
            return true;
        return false;
    }
}
