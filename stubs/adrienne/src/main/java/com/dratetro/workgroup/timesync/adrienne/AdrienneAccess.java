// Stand-in for the hardware timecode card access (a device whose driver cannot be had): this
// machine has no such card, so none is ever present and no timecode is read.
package com.dratetro.workgroup.timesync.adrienne;

import com.dratetro.workgroup.media.timecode.Timecode;

public class AdrienneAccess implements ITimecodeCardAccess {
    @Override
    public boolean isCardPresent() {
        return false;
    }

    @Override
    public Timecode getTimecode() {
        return null;
    }
}
