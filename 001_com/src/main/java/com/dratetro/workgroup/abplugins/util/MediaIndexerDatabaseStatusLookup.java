/*
 * Supplies file-mob locators to DatabaseStatusLookup. Each property map's NAME_DIRECT string is
 * turned into a UMID, and the whole list is resolved to paths in one getPathByUMID call on the
 * connection given at construction.
 */
package com.dratetro.workgroup.abplugins.util;

import com.dratetro.ummd.UMID;

import java.util.ArrayList;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;

/**
 * Retrieves statuses from a local mediaindexer connection.
 */
public class MediaIndexerDatabaseStatusLookup extends DatabaseStatusLookup {
    private final MediaIndexerConnection connection;

    public MediaIndexerDatabaseStatusLookup(MediaIndexerConnection connection) {
        // A null connection is rejected here, so getLocators never has to check for it.
        if (connection == null) {
            throw new NullPointerException("connection");
        }
        this.connection = connection;
    }

    protected List<String> getLocators(List<PropertyMap> fileMobProperties) throws CommandFailedException {
        // The UMIDs are built in the same order as the input maps and are sent as a single batch
        // rather than one call per file mob.
        List<UMID> fileMobIds = new ArrayList<UMID>(fileMobProperties.size());
        for (PropertyMap fileMobProps : fileMobProperties) {
            fileMobIds.add(new UMID(fileMobProps.getString(PropertyKey.NAME_DIRECT)));
        }

        // retrieve fileMob locator from Mediaindexer using UUID / UMID
        return connection.getPathByUMID(fileMobIds);
    }
}
