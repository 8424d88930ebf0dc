/*
 * Holds a master mob's coverage together with its per-resolution statuses and the statuses of its
 * file mobs. Both lists are stored as given without copying and returned as the same objects, so
 * later changes the caller makes to them show through the getters.
 */
package com.dratetro.workgroup.abplugins.util;

import java.util.List;

import javax.annotation.Nonnull;

import net.lorrerel.common.ToStringHelper;

public class MasterMobStatus extends MobStatus {
    @Nonnull
    private final List<FileMobStatus> fileMobStatus;
    @Nonnull
    private final List<ResolutionStatus> resolutionStatus;

    /**
     * Package-private, so only code in this package creates instances; a null list throws
     * NullPointerException naming the argument.
     */
    MasterMobStatus(@Nonnull MediaCoverage mediaCoverage,
                    @Nonnull List<ResolutionStatus> resolutionStatus,
                    @Nonnull List<FileMobStatus> fileMobStatus) {
        super(mediaCoverage);
        if (fileMobStatus == null) {
            throw new NullPointerException("fileMobStatus");
        }
        if (resolutionStatus == null) {
            throw new NullPointerException("resolutionStatus");
        }
        this.fileMobStatus = fileMobStatus;
        this.resolutionStatus = resolutionStatus;
    }

    public List<FileMobStatus> getFileMobStatus() {
        return fileMobStatus;
    }

    public List<ResolutionStatus> getResolutionStatus() {
        return resolutionStatus;
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).appendProperties(this).toString();
    }
}
