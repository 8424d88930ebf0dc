/* Stand-in for the client SDK's GetUserSettingsFolderResponse: a request to the asset database, answered from the in-memory database. */
package net.lorrerel.JXDK.connection.requests;

import java.util.*;

import net.lorrerel.JXDK.*;
import net.lorrerel.JXDK.collections.*;
import net.lorrerel.JXDK.connection.*;

public class GetUserSettingsFolderResponse {
    private final FolderNode node;

    public GetUserSettingsFolderResponse(FolderNode node) {
        this.node = node;
    }

    public FolderNode node() {
        return node;
    }
}
