package com.dratetro.workgroup.abplugins.util;

import com.dratetro.ummd.UMID;

import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;

/**
 * Both lookups take a caller-supplied ResponseHandler and may fail with CommandFailedException or
 * OperationVetoException.
 */
public interface StatusLookup {
    /**
     * Get status for a list of master mobs
     * @return        List of status' for the list of mobs passed in.
     */
    List<MasterMobStatus> getMasterMobStatus(
            ResponseHandler responseHandler,
            List<? extends Node> masterMobS
    )
            throws CommandFailedException,
            OperationVetoException;

    /**
     * Get status for a particular master mob
     * @return        Sub clip status of the mob passed in.
     */
    SubClipStatus getSubClipStatus(
            ResponseHandler responseHandler,
            Node masterMob)
            throws CommandFailedException, OperationVetoException;

    /** Details of the file records of a master clip, by file record id; only media-indexer lookups have them. */
    default Map<UMID, FileMobStatusEx> getFileMobStatusEx(ResponseHandler handler, Node masterClip)
            throws CommandFailedException, OperationVetoException {
        throw new UnsupportedOperationException("getFileMobStatusEx");
    }
}
