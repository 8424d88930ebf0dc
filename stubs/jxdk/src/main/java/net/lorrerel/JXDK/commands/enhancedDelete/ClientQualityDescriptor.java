/* Stand-in for the client SDK's enhanced-delete summary model: a media quality (resolution) by display name. */
package net.lorrerel.JXDK.commands.enhancedDelete;

public final class ClientQualityDescriptor {
    private final String qualityDisplayName;

    public ClientQualityDescriptor(String qualityDisplayName) {
        this.qualityDisplayName = qualityDisplayName;
    }

    public String getQualityDisplayName() {
        return qualityDisplayName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ClientQualityDescriptor && ((ClientQualityDescriptor) o).qualityDisplayName.equals(qualityDisplayName);
    }

    @Override
    public int hashCode() {
        return qualityDisplayName.hashCode();
    }
}
