/*
 * Describes one file mob: its id, resolution, locator, coverage, size and audio details, plus
 * flags saying whether it is to be updated and whether it is already linked. Instances come only
 * from the nested Builder, whose create() passes every collected value to the private constructor.
 * That constructor validates the combination and wraps the locator string in a FileLocator.
 * Builder defaults give offline coverage and -1 for size, sample rate and bit depth, so an unset
 * number can be told apart from zero.
 */
package com.dratetro.workgroup.abplugins.util;

import com.dratetro.ummd.UMID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.lorrerel.common.ToStringHelper;

public class FileMobStatus extends MobStatus {
    private final UMID fileMobId;
    private final Resolution resolution;
    private final FileLocator locator;
    private final long fileSize;
    private final long sampleRate;
    private final int bitDepth;
    private final boolean update;
    private final boolean alreadyLinked;
    
    private FileMobStatus(@Nonnull UMID fileMobId, @Nullable Resolution resolution, @Nullable String locator,
                          @Nonnull MediaCoverage mediaCoverage, long fileSize, long sampleRate, int bitDepth,
                          boolean update, boolean alreadyLinked) {
        // The coverage goes to the superclass before validation; the checks below then reject a
        // bad combination by throwing.
        super(mediaCoverage);
        if (fileMobId == null) {
            throw new NullPointerException("fileMobId");
        }
        // Only ONLINE and OFFLINE are accepted for a single file; NEARLINE, PARTIAL or UNKNOWN
        // throw.
        if (mediaCoverage != MediaCoverage.ONLINE && mediaCoverage != MediaCoverage.OFFLINE) {
            throw new IllegalArgumentException("Unexpected coverage " + mediaCoverage);
        }
        // Offline media may have a null locator, which becomes the shared offline FileLocator.
        if (mediaCoverage == MediaCoverage.ONLINE && locator == null) {
            throw new NullPointerException("Locator must not be null for online media");
        }
        // alreadyLinked true with update false throws; the other three combinations pass.
        if (alreadyLinked && !update) {
            throw new IllegalArgumentException("Update must be true when alreadyLinked is true");
        }
        this.resolution = resolution;
        // Null or blank strings become the offline locator, so getLocator then returns null rather
        // than the blank string.
        this.locator = FileLocator.valueOf(locator);
        this.fileSize = fileSize;
        this.fileMobId = fileMobId;
        this.sampleRate = sampleRate;
        this.bitDepth = bitDepth;
        this.update = update;
        this.alreadyLinked = alreadyLinked;
    }

    public UMID getFileMobId() {
        return fileMobId;
    }

    public Resolution getResolution() {
        return resolution;
    }

    /**
     * Returns the raw string held by the FileLocator, not the slash-normalized form.
     */
    public String getLocator() {
        return locator.getFileLocator();
    }

    public FileLocator getFileLocator() {
        return locator;
    }

    @Override
    public MediaCoverage getMediaCoverage() {
        return super.getMediaCoverage();
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getSampleRate() {
        return sampleRate;
    }

    public int getBitDepth() {
        return bitDepth;
    }

    public boolean isUpdate() {
        return update;
    }

    public boolean isAlreadyLinked() {
        return alreadyLinked;
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).appendProperties(this).toString();
    }

    /**
     * Mutable and unchecked until create(); setters return this for chaining, e.g. new
     * Builder().setFileMobId(id).setLocator(path).setMediaCoverage(MediaCoverage.ONLINE).create().
     */
    static class Builder {
        private UMID fileMobId;
        private Resolution resolution;
        private String locator;
        private MediaCoverage mediaCoverage;
        private long fileSize;
        private long sampleRate;
        private int bitDepth;
        private boolean update;
        private boolean alreadyLinked;

        public Builder() {
            this.fileMobId = null;
            this.resolution = null;
            this.locator = null;
            // These defaults pass every constructor check except the id, which must be set before
            // create().
            this.mediaCoverage = MediaCoverage.OFFLINE;
            this.fileSize = -1;
            this.sampleRate = -1;
            this.bitDepth = -1;
        }

        @Nonnull
        public UMID getFileMobId() {
            return fileMobId;
        }

        @Nonnull
        public Builder setFileMobId(@Nonnull UMID fileMobId) {
            this.fileMobId = fileMobId;
            return this;
        }

        @Nullable
        public Resolution getResolution() {
            return resolution;
        }

        @Nonnull
        public Builder setResolution(@Nonnull Resolution resolution) {
            this.resolution = resolution;
            return this;
        }

        @Nullable
        public String getLocator() {
            return locator;
        }

        @Nonnull
        public Builder setLocator(@Nullable String locator) {
            this.locator = locator;
            return this;
        }

        @Nonnull
        public MediaCoverage getMediaCoverage() {
            return mediaCoverage;
        }

        @Nonnull
        public Builder setMediaCoverage(@Nonnull MediaCoverage mediaCoverage) {
            this.mediaCoverage = mediaCoverage;
            return this;
        }

        public long getFileSize() {
            return fileSize;
        }

        @Nonnull
        public Builder setFileSize(long fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public long getSampleRate() {
            return sampleRate;
        }

        @Nonnull
        public Builder setSampleRate(long sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public int getBitDepth() {
            return bitDepth;
        }

        @Nonnull
        public Builder setBitDepth(int bitDepth) {
            this.bitDepth = bitDepth;
            return this;
        }

        public boolean isUpdate() {
            return update;
        }

        @Nonnull
        public Builder setUpdate(boolean update) {
            this.update = update;
            return this;
        }

        public boolean isAlreadyLinked() {
            return alreadyLinked;
        }

        @Nonnull
        public Builder setAlreadyLinked(boolean alreadyLinked) {
            this.alreadyLinked = alreadyLinked;
            return this;
        }

        @Nonnull
        public FileMobStatus create() {
            // Each call builds a new instance from the current field values, so the same builder
            // can be changed and used again.
            return new FileMobStatus(fileMobId, resolution, locator, mediaCoverage, fileSize, sampleRate, bitDepth,
                    update, alreadyLinked);
        }

    }
}
