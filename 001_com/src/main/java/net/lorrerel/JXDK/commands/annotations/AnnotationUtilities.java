package net.lorrerel.JXDK.commands.annotations;

import com.dratetro.workgroup.abplugins.metadata.FrameLocator;
import com.dratetro.workgroup.media.util.UMID;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.PropertyException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.PropertyTypeException;
import net.lorrerel.JXDK.Track;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.ImageUtilities;
import net.lorrerel.common.StringUtilities;
import net.lorrerel.platform.PlatformManager;

/**
 * A utility class for easier handling of annotations, frame locators and UMIDs.
 * Does some datatype conversion, writes image output etc. 
 * 
 */
public class AnnotationUtilities
{
	/**
	 * Thumbnails larger than 120 in either dimension are scaled down; smaller images are never
	 * enlarged.
	 */
	private static final int THUMB_DEFAULT_WIDTH = 120;

	private static final int THUMB_DEFAULT_HEIGHT = 120;

	/**
	 * Measured once at class load from a freshly generated UMID, so the minimum length follows
	 * whatever UMID.toString produces.
	 */
	private static final int UMID_STRING_LENGTH = JXDKUtilities.randomUMID().toString().length();
	
	public static final PropertyKey FRAMELOCATOR_FRAME_NUM = PropertyKey.get("FrameNumber");
	
	public static final PropertyKey FRAMELOCATOR_TIMECODE = PropertyKey.get("Timecode");
	
	public static final PropertyKey FRAMELOCATOR_COMMENT = PropertyKey.get("Comment");
	
	public static final PropertyKey FRAMELOCATOR_COLOR = PropertyKey.get("Color");
	
	public static final PropertyKey FRAMELOCATOR_USERNAME = PropertyKey.get("Username");
	
	public static final PropertyKey FRAMELOCATOR_TRACK = PropertyKey.get("Track");
	
	public static final PropertyKey FRAMELOCATOR_TRACK_TYPE = PropertyKey.get("TrackType");
	
	public static final PropertyKey FRAMELOCATOR_UID = PropertyKey.get("UID");

	private static final String DELIM = ";";

	/**
	 * The holder class is initialized only on the first getDiskCache call, so the cache is created
	 * lazily and exactly once, with JVM class initialization ordering concurrent first calls.
	 */
	private static final class DiskCacheHolder
	{
		// lazy loaded singleton
		private static final AnnotationDiskCache DISK_CACHE_ACCESSOR = new AnnotationDiskCacheImpl();
	}

	/**
	 * Should never be instantiated
	 */
	private AnnotationUtilities()
	{}
	
	/**
	 * Returns the static instance of <code>AnnotationDiskCache</code>.
	 * 
	 * @return an accessor to the disk cache
	 */
	public static AnnotationDiskCache getDiskCache()
	{
		return DiskCacheHolder.DISK_CACHE_ACCESSOR;
	}
	
	/**
	 * Creates an <code>AnnotationInfo</code> object from a <code>FrameAnnotation</code> and 
	 * a preview thumbnail. Does NOT scale the image to a given maximum size!
	 * 
	 * @param annotation an annotation object
	 * @param thumbnail a preview image
	 * 
	 * @return the <code>AnnotationInfo</code> object
	 */
	public static AnnotationInfo createAnnotationInfo(FrameAnnotation annotation,
			RenderedImage thumbnail)
	{
		return createAnnotationInfo(annotation, thumbnail, false);
	}
	
	/**
	 * Creates an <code>AnnotationInfo</code> object from a <code>FrameAnnotation</code> and 
	 * a preview thumbnail. Will scale the thumbnail to preferred size if specified.
	 * 
	 * @param annotation an annotation object
	 * @param thumbnail a preview image
	 * @param scaleToPreferredSize whether to scale to preferred size or not
	 * 
	 * @return the <code>AnnotationInfo</code> object
	 */
	public static AnnotationInfo createAnnotationInfo(FrameAnnotation annotation,
			RenderedImage thumbnail, boolean scaleToPreferredSize)
	{
		try
		{
			URL url = null;
			// A null thumbnail gives a null URL, which hasThumbnails counts as having no
			// thumbnail.
			if (null != thumbnail)
			{
				if (scaleToPreferredSize)
				{
					thumbnail = scaleToPreferredSize(thumbnail);
				}
				File file = createTempThumbnailFile(annotation.getUid(), ".png");
				ImageIO.write(thumbnail, "png", file);
				url = file.toURL();
			}
			return new AnnotationInfo(annotation, url);
		}
		catch (Throwable t)
		{
			// Any failure, including the IOException from writing the PNG, reaches the caller
			// unchecked.
			throw new RuntimeException(t);
		}
	}
	
	/**
	 * Scales the image down to default thumbnail size and returns the scaled image.
	 * 
	 * @param thumbnail the image to scale
	 * 
	 * @return the scaled version
	 */
	public static RenderedImage scaleToPreferredSize(RenderedImage thumbnail)
	{
		if (null == thumbnail)
		{
			throw new NullPointerException("thumbnail");
		}
		if (thumbnail.getWidth() > THUMB_DEFAULT_WIDTH
				|| thumbnail.getHeight() > THUMB_DEFAULT_HEIGHT)
		{
			thumbnail = ImageUtilities.scaleDownAndKeepRatio(thumbnail, THUMB_DEFAULT_WIDTH,
					THUMB_DEFAULT_HEIGHT);
		}
		return thumbnail;
	}

	/**
	 * Creates a file in a temporary folder for storing the thumbnail image of an annotation.
	 * 
	 * @param annotationId the optional annotation id, may be <code>null</code>
	 * @param thumbnailFormat the suffix of the thumbnail file, should not be <code>null</code>
	 * 
	 * @return the file object
	 * 
	 * @throws IOException
	 */
	public static File createTempThumbnailFile(UMID annotationId, String thumbnailFormat) throws IOException
	{
		// A null annotationId is concatenated as the text "null" in the file prefix.
		return PlatformManager.createTempFile("annotation_thumbnail_" + annotationId, thumbnailFormat).toFile();
	}
	
	/**
	 * Checks, if there exists at least one annotation in a given collection that has a thumbnail.
	 * 
	 * @param info annotation info list
	 * @return <code>true</code> if there is at least one thumbnail, else <code>false</code>
	 */
	public static boolean hasThumbnails(Collection<? extends AnnotationInfo> info)
	{
		for (AnnotationInfo i : info)
		{
			if (null != i.getThumbnailURL())
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Converts a bunch of annotations into a platform specific representation.
	 * 
	 * @param annotations a collection of annotations
	 * 
	 * @return all frame locators as string
	 */
	public static String[] toNativeRepresentation(Collection<? extends AnnotationInfo> annotations)
	{
		return toNativeRepresentation(annotations, 0);
	}
	
	/**
	 * Converts a bunch of annotations into a platform specific representation.
	 * 
	 * @param annotations a collection of annotations
	 * @param subtractFrames the number of frames to subtract if start frame is not 0
	 * 
	 * @return all frame locators as string
	 */
	public static String[] toNativeRepresentation(Collection<? extends AnnotationInfo> annotations, long subtractFrames)
	{
		// the frame locators are written sorted ascending by frame
		List<AnnotationInfo> annotationsSorted = new ArrayList<AnnotationInfo>(annotations);
		sortAnnotationsByFrame(annotationsSorted);
		
		List<String> frameLocators = new ArrayList<String>();
		for (AnnotationInfo annotation : annotationsSorted)
		{
			FrameAnnotation frameAnnotation = annotation.getAnnotation();
			// Only a positive offset shifts frames; zero or negative leaves them as stored. For
			// example, frame 1050 with subtractFrames 1000 is written as frame 50.
			if(subtractFrames > 0)
			{
				// The same offset is subtracted from every frame, so the ascending order from the
				// sort still holds.
				frameAnnotation = new FrameAnnotation.Builder(frameAnnotation).frameNumber(frameAnnotation.getFrameNumber() - subtractFrames).create();
			}
			frameLocators.addAll(toFrameLocator(frameAnnotation).getStrings(-1));
		}
		return ArrayUtilities.createArray(frameLocators, String.class);
	}

	/**
	 * Converts a frame annotation into a <code>FrameLocator</code>.
	 * 
	 * @param annotation an frame annotation
	 * 
	 * @return the equivalent frame locator
	 */
	public static FrameLocator toFrameLocator(FrameAnnotation annotation)
	{
		// Locators built here carry an empty timecode.
		return toFrameLocatorWithTimecode(annotation, "");
	}
	
	/**
	 * Converts a frame annotation into a <code>FrameLocator</code>, and allows to specify a timecode.
	 * 
	 * @param annotation an frame annotation
	 * @param timecode a valid timecode
	 * 
	 * @return the equivalent frame locator
	 */
	public static FrameLocator toFrameLocatorWithTimecode(FrameAnnotation annotation, String timecode)
	{
		return new FrameLocator(timecode, annotation.getComment(), annotation.getColor()
				.getNativeName(), annotation.getUserName(), annotation.getTrack()
				.getNativeTrackNum(), Long.toString(annotation.getFrameNumber()), annotation
				.getTrack().getNativeTrackType(), getAnnotationsString(annotation), annotation
				.getUid().toString());
	}
	
	private static String getAnnotationsString(FrameAnnotation annotation)
	{
		// Annotation tags are written as a single ";" separated string.
		return StringUtilities.join(annotation.getAnnotations(), DELIM);
	}

	/**
	 * Maps a <code>FrameLocator</code> to a <code>FrameAnnotation</code>.
	 * 
	 * @param frameLocator the mappee
	 * 
	 * @return an annotation
	 * 
	 * @throws PropertyException
	 */
	public static FrameAnnotation mapToAnnotation(PropertyMap frameLocator) throws PropertyException
	{
		// Frame number and username are read without defaults; every other field falls back to
		// empty or null.
		return new FrameAnnotation.Builder(frameLocator.getInt(FRAMELOCATOR_FRAME_NUM), frameLocator.getString(FRAMELOCATOR_USERNAME))
			.color(AnnotationColor.fromNativeName(frameLocator.getString(FRAMELOCATOR_COLOR, "")))
			.track(getTrack(frameLocator))
			.comment(truncate(frameLocator.getString(FRAMELOCATOR_COMMENT, ""), 32000))
			.annotations(getAnnotations(frameLocator))
			.uid(getUid(frameLocator))
			.create();
		
	}
	
	/**
	 * Creates a shortened string of a given one. Useful for cutting comments which are too long for comment field.
	 * 
	 * @param s the string to truncate
	 * @param l the maximum length of the resulting string
	 * 
	 * @return a shortened copy of the input or the input itself if it's already short enough
	 */
	private static String truncate(String s, int l)
	{
		// An empty string or a non-positive limit always yields an empty string.
		if(s.length() == 0 || l <= 0)
			return "";
		return s.length() > l ? s.substring(0, l) : s;
	}

	/**
	 * Checks if the string is at least as long as a UMID string and can be parsed as a UMID.
	 * 
	 * @param framelocatorUID the uid string to check
	 */
	public static boolean isValidUMID(String framelocatorUID)
	{
		
		// Strings shorter than a UMID string are rejected without attempting a parse; longer ones
		// are left to the UMID parser.
		if(framelocatorUID.length() < UMID_STRING_LENGTH)
			return false;
		
		try
		{
			new UMID(framelocatorUID);
			return true;
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
	}

	private static UMID getUid(PropertyMap frameLocator) throws PropertyNotSetException, PropertyTypeException
	{
		String uid = frameLocator.getString(FRAMELOCATOR_UID, "");

		// A missing, short or unparsable uid gives null, so the annotation is built without a uid.
		if (uid.length() < UMID_STRING_LENGTH)
			return null;
		
		try
		{
			return new UMID(uid);
		}
		catch (IllegalArgumentException e)
		{
			// not parseable, no uid
		}

		return null;
	}

	private static AnnotationTrack getTrack(PropertyMap frameLocator)
	{
		String trackNum = frameLocator.getString(FRAMELOCATOR_TRACK, "");
		String trackType = frameLocator.getString(FRAMELOCATOR_TRACK_TYPE, "");

		// The type is matched case-insensitively on its first letter; anything not starting with V
		// or A becomes UNSPECIFIED.
		if (!trackType.toUpperCase().startsWith("V") && !trackType.toUpperCase().startsWith("A"))
			return AnnotationTrack.UNSPECIFIED;

		// A video track without a number defaults to track "1"; an audio track keeps its empty
		// number.
		if (trackType.toUpperCase().startsWith("V") && "".equals(trackNum))
			trackNum = "1";

		return AnnotationTrack.get(trackType, trackNum);
	}

	private static Set<String> getAnnotations(PropertyMap frameLocator)
	{
		Set<String> result = new HashSet<String>();
		for (Map.Entry<PropertyKey, Object> entry : frameLocator.entrySet())
		{
			// Every property whose value is the literal "<reserved>" contributes its key name as a
			// tag; the set drops duplicates.
			if ("<reserved>".equals(entry.getValue()))
			{
				result.add(entry.getKey().getPropertyName());
			}
		}
		return result;
	}
	
	private static void sortAnnotationsByFrame(List<AnnotationInfo> annotations)
	{
		if (null == annotations)
		{
			throw new NullPointerException("annotations");
		}
		if (annotations.isEmpty())
		{
			return;
		}
		// Checked only when assertions are enabled.
		assert !annotations.contains(null) : "annotations should not contain null";
		
		// Collections.sort is stable, so annotations on the same frame keep their input order.
		Collections.sort(annotations, new FrameComparator());
	}
	
	private static class FrameComparator implements Comparator<AnnotationInfo>
	{
		public int compare(AnnotationInfo o1, AnnotationInfo o2)
		{
			if (o1 == o2)
			{
				return 0;
			}
			// Nulls sort before all annotations.
			if (null == o1)
			{
				return -1;
			}
			if (null == o2)
			{
				return 1;
			}
			long frame = o1.getAnnotation().getFrameNumber();
			long frame2 = o2.getAnnotation().getFrameNumber();
			// compareTo rather than subtracting frames, so large frame differences cannot overflow
			// an int result.
			return Long.valueOf(frame).compareTo(Long.valueOf(frame2));
		}
	}
	
	public static AnnotationTrack fromTrack(Track track)
	{
		if(track == null)
		{
			throw new NullPointerException("track");
		}
		
		String trackNum = "";
		// A track number of -1 is written as an empty number; toTrack maps an unparsable number
		// back to -1.
		if (track.getTrackNum() != -1)
		{
			trackNum = String.valueOf(track.getTrackNum());
		}
		
		Track.Type type = track.getType();
		String trackType = "";
		switch (type)
		{
			case AUDIO:
				trackType = "A";
				break;
			case PICTURE:
				trackType = "V";
				break;
			// Track types other than AUDIO and PICTURE get an empty type string.
			default:
				break;
		}
		
		return AnnotationTrack.get(trackType, trackNum);
	}

	public static Track toTrack(AnnotationTrack track)
	{
		if(track == null)
		{
			throw new NullPointerException("track");
		}
		
		int trackNum = -1;
		
		// protect against not parseable values
		try
		{
			trackNum = Integer.valueOf(track.getNativeTrackNum());
		}
		catch (NumberFormatException ex)
		{ /* ignore */}
		
		Track.Type type;
		
		// Unlike getTrack, only the exact upper-case strings "V" and "A" are accepted here.
		if ("V".equals(track.getNativeTrackType()))
		{
			type = Track.Type.PICTURE;
		}
		else if ("A".equals(track.getNativeTrackType()))
		{
			type = Track.Type.AUDIO;
		}
		else
		{
			// other track types are not supported
			return null;
		}
	
		return Track.valueOf(type, trackNum);
	}
	
}
