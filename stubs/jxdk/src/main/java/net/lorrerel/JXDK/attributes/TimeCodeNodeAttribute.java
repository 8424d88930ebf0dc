/* Stand-in for the client SDK's timecode attribute: a timecode property of a node read at a frame rate. */
package net.lorrerel.JXDK.attributes;

import java.util.Collections;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.wghelpers.timecode.TimeCode;

public class TimeCodeNodeAttribute extends AbstractNodeAttribute<TimeCode> {
    private final float fps;

    public TimeCodeNodeAttribute(PropertyKey key, Float fps) {
        super(Collections.singletonList(key), TimeCode.class);
        this.fps = fps.floatValue();
    }

    @Override
    public TimeCode getInternal(Node node, PropertyMap valueMap) throws CommandFailedException {
        Object v = valueMap.get(getKeys().get(0));
        try {
            return v == null ? null : TimeCode.valueOf(fps, v.toString());
        } catch (java.text.ParseException e) {
            throw new CommandFailedException(e);
        }
    }
}
