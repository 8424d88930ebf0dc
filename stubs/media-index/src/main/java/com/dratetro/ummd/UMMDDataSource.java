/* Stand-in for the media-indexer client API (UMMDDataSource): one indexed media file, with public fields as the client reads them. */
package com.dratetro.ummd;

import java.io.Serializable;

public class UMMDDataSource implements Serializable {
    public UMID m_fmobid;
    public UMID m_originalFMobID;
    public UMID m_qid;
    public long m_offset;
    public long m_start;
    public long m_duration;
    public long m_planes;
    /** The file path, the channel it carries media for, and its size in bytes. */
    public String m_path;
    public UMMDChannel m_channel;
    public long m_size;
}
