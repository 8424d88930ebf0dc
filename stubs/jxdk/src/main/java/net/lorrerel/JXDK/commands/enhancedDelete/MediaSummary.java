/* Stand-in for the client SDK's enhanced-delete summary model: the media files of one quality a delete would remove. */
package net.lorrerel.JXDK.commands.enhancedDelete;

import java.util.LinkedHashSet;
import java.util.Set;

public final class MediaSummary {
    private final Set<MediaIdentifier> candidates = new LinkedHashSet<MediaIdentifier>();

    public Set<MediaIdentifier> getCandidates() {
        return candidates;
    }
}
