/* Stand-in for the client SDK's PrepareCheckInMobResponse: a request to the asset database, answered from the in-memory database. */
package net.lorrerel.JXDK.connection.requests;

import java.util.*;

import net.lorrerel.JXDK.*;
import net.lorrerel.JXDK.collections.*;
import net.lorrerel.JXDK.connection.*;

public class PrepareCheckInMobResponse {
    private final List<String> missingMobs;
    private final List<String> missingLinks;
    private final List<String> missingSPAAF;

    public PrepareCheckInMobResponse(List<String> missingMobs, List<String> missingLinks, List<String> missingSPAAF) {
        this.missingMobs = missingMobs;
        this.missingLinks = missingLinks;
        this.missingSPAAF = missingSPAAF;
    }

    public List<String> missingMobs() {
        return missingMobs;
    }

    public List<String> missingLinks() {
        return missingLinks;
    }

    public List<String> missingSPAAF() {
        return missingSPAAF;
    }
}
