/* Stand-in for the media-indexer client API (UMID): a media id, backed by the workgroup UMID. */
package com.dratetro.ummd;

public final class UMID {
    private final com.dratetro.workgroup.media.util.UMID umid;

    public UMID(String s) {
        umid = new com.dratetro.workgroup.media.util.UMID(s);
    }

    public UMID(int id, int major, int minor) {
        umid = new com.dratetro.workgroup.media.util.UMID(id, major, minor);
    }

    public String toOMFString() {
        return umid.toOMFString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UMID && ((UMID) o).umid.toString().equals(umid.toString());
    }

    @Override
    public int hashCode() {
        return umid.toString().hashCode();
    }

    @Override
    public String toString() {
        return umid.toString();
    }
}
