/* Stand-in for the client SDK's MobFormatsResponse: a request to the asset database, answered from the in-memory database. */
package net.lorrerel.JXDK.connection.requests;

import java.util.*;

import net.lorrerel.JXDK.*;
import net.lorrerel.JXDK.collections.*;
import net.lorrerel.JXDK.connection.*;

public class MobFormatsResponse {
    /** The format of one file mob. */
    public static class Result {
        private final String mobId;
        private final String format;

        public Result(String mobId, String format) {
            this.mobId = mobId;
            this.format = format;
        }

        public String getMobId() {
            return mobId;
        }

        public String getFormat() {
            return format;
        }
    }

    private final List<Result> results;

    public MobFormatsResponse(List<Result> results) {
        this.results = results;
    }

    public List<Result> results() {
        return results;
    }
}
