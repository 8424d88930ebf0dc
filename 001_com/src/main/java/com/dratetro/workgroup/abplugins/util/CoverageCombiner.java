/*
 * Reduces the media coverage of each resolution of a clip to one MediaCoverage. combine returns at
 * once when every entry shares the state ONLINE, OFFLINE or NEARLINE. Otherwise it summarises the
 * audio, video and ancillary (data) groups separately, each by its best state present in the order
 * ONLINE, NEARLINE, PARTIAL, OFFLINE. It then merges the group summaries pairwise with
 * combineCoverage. All counting is done by predicates: three shared kind predicates, plus a
 * coverage predicate built per call.
 */
package com.dratetro.workgroup.abplugins.util;

import java.util.List;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.collections15.functors.AndPredicate;

public class CoverageCombiner
{
	private static final Predicate<ResolutionStatus> IS_VIDEO = new Predicate<ResolutionStatus>() 
	{
			public boolean evaluate(final ResolutionStatus s) {return s.getResolution().isVideo();}
	};
	private static final Predicate<ResolutionStatus> IS_DATA = new Predicate<ResolutionStatus>() 
	{
			public boolean evaluate(final ResolutionStatus s) {return s.getResolution().isAncillary();}
	};
	private static final Predicate<ResolutionStatus> IS_AUDIO = new Predicate< ResolutionStatus>() 
	{
			public boolean evaluate(final ResolutionStatus s) {return s.getResolution().isAudio();}
	};


	public MediaCoverage combine(final List<ResolutionStatus> status) 
	{
		// An empty list counts as offline.
		if(status.isEmpty())
		{
			return MediaCoverage.OFFLINE;
		}
		
		final int online = countResolutionsWithCoverage(status, MediaCoverage.ONLINE);
		final int offline = countResolutionsWithCoverage(status, MediaCoverage.OFFLINE);
		final int nearline = countResolutionsWithCoverage(status, MediaCoverage.NEARLINE);

		//fast check first
		if(online == status.size())
		{
			return MediaCoverage.ONLINE;
		}
		if(offline == status.size())
		{
			return MediaCoverage.OFFLINE;
		}
		if(nearline == status.size())
		{
			return MediaCoverage.NEARLINE;
		}
		
		final int video = countVideoResolutions(status);
		final int audio = countAudioResolutions(status);
		final int data = countDataResolutions(status);
		
		// For example, with three audio entries, two ONLINE and one OFFLINE, this branch is taken
		// and getAudioStatus returns ONLINE, because one online resolution is enough for the
		// group.
		if(audio == status.size())
		{
			return getAudioStatus(status);
		}
		else if(video == status.size()) 
		{
			return getVideoStatus(status);
		}
		else if(data == 0) 
		{
			// For example, audio ONLINE with video OFFLINE merges to PARTIAL.
			return combineCoverage(getAudioStatus(status), getVideoStatus(status));  //audio and video
		}
		else
		{
			// Audio and video are merged first, and that result is then merged with the data
			// group.
			final MediaCoverage audioAndVideoStatus = combineCoverage(getAudioStatus(status), getVideoStatus(status));
			return combineCoverage(audioAndVideoStatus, getDataStatus(status));
		}
	}

	/**
	 * For ONLINE, NEARLINE, PARTIAL and OFFLINE the result does not depend on argument order. Two
	 * ONLINE give ONLINE. NEARLINE with NEARLINE or OFFLINE gives NEARLINE. Two OFFLINE give
	 * OFFLINE. Every other pair, including any pair with PARTIAL, gives PARTIAL.
	 */
	static MediaCoverage combineCoverage(final MediaCoverage audioStatus, final MediaCoverage videoStatus) 
	{
		switch (audioStatus)
		{
			case ONLINE:
				switch (videoStatus)
				{
 				case ONLINE:
 					return MediaCoverage.ONLINE;
				default:
 					return MediaCoverage.PARTIAL;
				}
 			case NEARLINE:
 				switch (videoStatus)
 				{
 				case NEARLINE:
 					return MediaCoverage.NEARLINE;
 				case OFFLINE:
 					return MediaCoverage.NEARLINE;
 				default:
 					return MediaCoverage.PARTIAL;
 				}
 			case PARTIAL:
 				return MediaCoverage.PARTIAL;
 			case OFFLINE:
 				switch (videoStatus)
 				{
 				case NEARLINE:
 					return MediaCoverage.NEARLINE;
 				case OFFLINE:
 					return MediaCoverage.OFFLINE;
 				default:
 					return MediaCoverage.PARTIAL;
 				}
 		}
		
		// Reached only for an audioStatus constant without a case above. A null audioStatus throws
		// NullPointerException at the switch instead.
		throw new IllegalArgumentException("Invalid enum value " + audioStatus);
	}
	

	private MediaCoverage getAudioStatus(final List<ResolutionStatus> status) 
	{
		// The first state found in priority order wins. For example, audio states OFFLINE and
		// NEARLINE give NEARLINE. A group with no members gives OFFLINE.
		if(countAudioResolutionsWithCoverage(status, MediaCoverage.ONLINE)>0) 
		{
			return MediaCoverage.ONLINE;
		}
		else if(countAudioResolutionsWithCoverage(status, MediaCoverage.NEARLINE)>0) 
		{
			return MediaCoverage.NEARLINE;
		}
		else if(countAudioResolutionsWithCoverage(status, MediaCoverage.PARTIAL)>0) 
		{
			return MediaCoverage.PARTIAL;
		}
		
		return MediaCoverage.OFFLINE;
	}
	
	private MediaCoverage getVideoStatus(final List<ResolutionStatus> status) 
	{
		// Uses the same priority as getAudioStatus, applied to video resolutions.
		if(countVideoResolutionsWithCoverage(status, MediaCoverage.ONLINE)>0) 
		{
			return MediaCoverage.ONLINE;
		}
		else if(countVideoResolutionsWithCoverage(status, MediaCoverage.NEARLINE)>0) 
		{
			return MediaCoverage.NEARLINE;
		}
		else if(countVideoResolutionsWithCoverage(status, MediaCoverage.PARTIAL)>0) 
		{
			return MediaCoverage.PARTIAL;
		}
		
		return MediaCoverage.OFFLINE;
	}

	private MediaCoverage getDataStatus(final List<ResolutionStatus> status) 
	{
		// Uses the same priority again, applied to ancillary resolutions.
		if(countDataResolutionsWithCoverage(status, MediaCoverage.ONLINE)>0) 
		{
			return MediaCoverage.ONLINE;
		}
		else if(countDataResolutionsWithCoverage(status, MediaCoverage.NEARLINE)>0) 
		{
			return MediaCoverage.NEARLINE;
		}
		else if(countDataResolutionsWithCoverage(status, MediaCoverage.PARTIAL)>0) 
		{
			return MediaCoverage.PARTIAL;
		}
		
		return MediaCoverage.OFFLINE;
	}
	
	
	
	private int countResolutionsWithCoverage(final List<ResolutionStatus> status, final MediaCoverage coverage) 
	{
		return countResolutions(status, withCoverage(coverage));
	}

	private int countVideoResolutionsWithCoverage(final List<ResolutionStatus> status, final MediaCoverage coverage) 
	{
		return countResolutions(status, and(video(), withCoverage(coverage)));
	}

	private int countAudioResolutionsWithCoverage(final List<ResolutionStatus> status, final MediaCoverage coverage) 
	{
		return countResolutions(status, and(audio(), withCoverage(coverage)));
	}

	private int countDataResolutionsWithCoverage(final List<ResolutionStatus> status, final MediaCoverage coverage) 
	{
		return countResolutions(status, and(data(), withCoverage(coverage)));
	}

	private int countAudioResolutions(final List<ResolutionStatus> status) 
	{
		return countResolutions(status, audio());
	}

	private int countDataResolutions(final List<ResolutionStatus> status) 
	{
		return countResolutions(status, data());
	}
	
	private int countVideoResolutions(final List<ResolutionStatus> status) 
	{
		return countResolutions(status, video());
	}

	/**
	 * Each count is a separate full pass, so one combine call may walk the list more than a dozen
	 * times.
	 */
	private int countResolutions(final List<ResolutionStatus> status, final Predicate<ResolutionStatus> predicate) 
	{
		int count = 0;
		for(final ResolutionStatus s : status) 
		{
			if(predicate.evaluate(s)) 
			{
				count ++;
			}
		}
		
		return count;
	}

	//---------------------------------------------------------------------------
	// Predicate
	//---------------------------------------------------------------------------
	private static Predicate<ResolutionStatus> and(final Predicate<ResolutionStatus>	predicate,
												   final Predicate<ResolutionStatus>	predicate1)
	{
		return new AndPredicate<ResolutionStatus>(predicate, predicate1);
	}
	//---------------------------------------------------------------------------
	private static Predicate<ResolutionStatus> video()
	{
		return IS_VIDEO;
	}
	//---------------------------------------------------------------------------
	private static Predicate<ResolutionStatus> audio()
	{
		return IS_AUDIO;
	}
	//---------------------------------------------------------------------------
	private static Predicate<ResolutionStatus> data()
	{
		return IS_DATA;
	}
	//---------------------------------------------------------------------------
	private static Predicate<ResolutionStatus> withCoverage(final MediaCoverage coverage)
	{
		// A new predicate is built for each call and captures the requested state. Comparing by
		// identity works because MediaCoverage values are enum constants.
		return new Predicate<ResolutionStatus>()
		{
			public boolean evaluate(final ResolutionStatus s) 
			{
				return s.getMediaCoverage() == coverage;
			}
		};
	}
}
//end of CoverageCombiner.java to com.dratetro.workgroup.abplugins.util
//---------------------------------------------------------------------------
