/* Stand-in for the client SDK's enhanced-delete summary model: the assets of one kind a delete would remove, by handle with their paths. */
package net.lorrerel.JXDK.commands.enhancedDelete;

import java.util.LinkedHashMap;
import java.util.Map;

import net.lorrerel.JXDK.connection.Handle;

public final class AssetsSummary {
    private final Map<Handle, String> candidates = new LinkedHashMap<Handle, String>();

    public Map<Handle, String> getCandidates() {
        return candidates;
    }
}
