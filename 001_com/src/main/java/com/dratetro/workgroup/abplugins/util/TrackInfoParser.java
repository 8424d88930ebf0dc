/*
 * Parses QM_TRACK_INFO text into TrackInfo values in input order. Tracks are separated by
 * semicolons, and each is a comma list of track number, type, length and frames/seconds. Any
 * malformed piece ends in an IllegalArgumentException, including NumberFormatException.
 */
package com.dratetro.workgroup.abplugins.util;

import com.dratetro.qm.DataDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

class TrackInfoParser {
    private static final Logger LOG = Logger.getLogger(TrackInfoParser.class.getName());

    public static List<TrackInfo> parse(String info) {
        // An empty string still yields one empty track, which fails the four-field check; split
        // drops trailing semicolons.
        String[] tracks = info.split(";");
        List<TrackInfo> infos = new ArrayList<>(tracks.length);
        for (String track : tracks) {
            infos.add(parseTrackInfo(track));
        }
        return infos;
    }

    private static TrackInfo parseTrackInfo(String trackInfo) {
        String[] fields = trackInfo.split(",");
        if (fields.length < 4) {
            throw new IllegalArgumentException("Invalid track info " + trackInfo);
        }
        // Fields: <trackNum>,<trackType>,<length>,<frames>/<seconds>
        String trackNum = fields[0];
        String trackType = fields[1];
        String length = fields[2];
        String fps = fields[3];

        DataDefinition def;
        if (trackType.equals("PICTURE")) {
            def = DataDefinition.PICTURE;
        } else if (trackType.equals("SOUND")) {
            def = DataDefinition.SOUND;
        } else if (trackType.equals("DataEssenceTrack")) {
            def = DataDefinition.DATA;
        } else {
            // An unrecognised type falls back to DATA with a warning instead of failing the whole
            // string.
            def = DataDefinition.DATA;
            LOG.warning("Invalid track type " + trackType + " Defined as data track, proceed.");
        }

        String[] fpsElements = fps.split("/");
        if (fpsElements.length < 2) {
            throw new IllegalArgumentException("Invalid fps specification " + fps);
        }
        final int frames = Integer.parseInt(fpsElements[0]);
        final int seconds = Integer.parseInt(fpsElements[1]);

        // The rate is computed as a double, so 30000/1001 gives about 29.97; fields after the
        // fourth are ignored.
        return new TrackInfo(def, Integer.parseInt(trackNum), Long.parseLong(length), (double) frames / seconds);
    }
}
