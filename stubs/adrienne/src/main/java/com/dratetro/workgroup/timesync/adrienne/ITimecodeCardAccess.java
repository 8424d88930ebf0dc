// Stand-in for the access to a hardware timecode card (a device whose driver cannot be had): the
// members that 034 TimecodePanel calls.
package com.dratetro.workgroup.timesync.adrienne;

import com.dratetro.workgroup.media.timecode.Timecode;

/** Access to a timecode reader card. */
public interface ITimecodeCardAccess {
    /** @return whether a timecode card is installed. */
    boolean isCardPresent();

    /** @return the timecode the card currently reads, or null when there is none. */
    Timecode getTimecode();
}
