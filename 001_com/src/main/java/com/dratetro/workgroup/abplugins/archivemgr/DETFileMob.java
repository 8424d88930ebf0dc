/*
 * Immutable value holder for one file mob's id, media filename, segment path, frame index path,
 * resolution and size, set once by the constructor and read through getters; toString joins all
 * six as comma-separated key=value pairs.
 */
package com.dratetro.workgroup.abplugins.archivemgr;

public class DETFileMob
{
    private String id = null;
    private String mediaFn = null;
    private String segment = null;
    private String frameIndexFn = null;
    private String resolution = null;
    private long filesize = 0;

    /**
     * No argument is checked, so any string may be null and filesize keeps whatever the caller
     * passed, including 0.
     */
    public DETFileMob(String filemobid, String mediaFilename, String segment, String frameIndexFilename, String resolution, long filesize)
    {
        this.id = filemobid;
        this.mediaFn = mediaFilename;
        this.segment = segment;
        this.frameIndexFn = frameIndexFilename;
        this.resolution = resolution;
        this.filesize = filesize;
    }

    public String getID()
    {
        return this.id;
    }

    public String getMediaFilename()
    {
        return this.mediaFn;
    }

    public String getSegment()
    {
        return this.segment;
    }

    public String getFrameIndexFilename()
    {
        return this.frameIndexFn;
    }

    public String getResolution()
    {
        return this.resolution;
    }

    public long getFilesize()
    {
        return this.filesize;
    }

    public String toString()
    {
        return "ID=" + id + ",mediaFn=" + mediaFn + ",segment=" + segment + ",frameIndexFn="
               + frameIndexFn + ",resolution=" + resolution + ",filesize=" + filesize;
    }
}
