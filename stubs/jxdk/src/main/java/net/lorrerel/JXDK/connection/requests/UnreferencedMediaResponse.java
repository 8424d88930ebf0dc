/* Stand-in for the client SDK's UnreferencedMediaResponse: a request to the asset database, answered from the in-memory database. */
package net.lorrerel.JXDK.connection.requests;

import java.util.List;

import net.lorrerel.JXDK.MediaNode;

import java.util.*;

import net.lorrerel.JXDK.*;
import net.lorrerel.JXDK.collections.*;
import net.lorrerel.JXDK.connection.*;

public class UnreferencedMediaResponse {
    private final List<MediaNode> media;

    public UnreferencedMediaResponse(List<MediaNode> media) {
        this.media = media;
    }

    public List<MediaNode> media() {
        return media;
    }
}
