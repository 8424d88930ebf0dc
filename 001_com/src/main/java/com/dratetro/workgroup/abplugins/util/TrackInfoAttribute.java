/*
 * Node attribute that reads the QM_TRACK_INFO property string and turns it into a list of
 * TrackInfo through TrackInfoParser. getInstance() hands out one shared instance. Both getInternal
 * variants read the same key and send parse failures through one wrapper, so callers see
 * MalformedDataException instead of the parser's runtime exceptions.
 */
package com.dratetro.workgroup.abplugins.util;

import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.attributes.AbstractNodeAttribute;
import net.lorrerel.JXDK.connection.MalformedDataException;

/**
 * Retrieves the QM_TRACK_INFO attribute and parses it for convenience.
 *
 * @see com.dratetro.workgroup.abplugins.util.TrackInfo
 */
public class TrackInfoAttribute extends AbstractNodeAttribute<List<TrackInfo>> {

    private static final TrackInfoAttribute instance =
            new TrackInfoAttribute();

    private TrackInfoAttribute() {
        super(Collections.singletonList(
                AvPropertyKeys.QM_TRACK_INFO), List.class);
    }

    public static TrackInfoAttribute getInstance() {
        return instance;
    }

    @Override
    public List<TrackInfo> getInternal(Node node, PropertyMap valueMap)
            throws CommandFailedException {
        String trackInfo = valueMap.getString(AvPropertyKeys.QM_TRACK_INFO);
        return parse(trackInfo);
    }

    public List<TrackInfo> getInternal(Node node, PropertyMap valueMap,
                                       List<TrackInfo> defaultValue)
            throws CommandFailedException {
        String trackInfo = valueMap.getString(AvPropertyKeys.QM_TRACK_INFO, null);
        // When the property is absent, the caller's default is returned without parsing.
        if (trackInfo == null) {
            return defaultValue;
        } else {
            return parse(trackInfo);
        }
    }

    private List<TrackInfo> parse(String trackInfo)
            throws MalformedDataException {
        try {
            return TrackInfoParser.parse(trackInfo);
        } catch (IllegalArgumentException e) {
            throw new MalformedDataException(e.getMessage(), e);
        }
    }
}
