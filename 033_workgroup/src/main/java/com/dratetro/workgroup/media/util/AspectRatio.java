package com.dratetro.workgroup.media.util;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.Serializable;

/**
 * <p>
 * The Class AspectRatio.
 * </p>
 * 
 */
public final class AspectRatio implements Serializable {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 256L;

    /** The m_dimension. */
    private final Dimension2D m_dimension;

    /**
     * <p>
     * Constructor taking in a pair of numbers that correspond to the aspect ratio.
     * </p>
     * 
     * @param width The width.
     * @param height The height.
     */
    public AspectRatio(final int width, final int height) {
        // The assertion runs only when assertions are enabled; the explicit check rejects zero
        // height either way, since getRatio divides by height.
        assert height != 0;
        if (height == 0) {
            throw new IllegalArgumentException("Height cannot be 0");//$NON-NLS-1$
        }
        m_dimension = new Dimension2D(width, height);

    }

    /**
     * <p>
     * Instantiates a new aspect ratio.
     * </p>
     * 
     * @param dimension The dimension.
     */
    public AspectRatio(@NonNull final Dimension2D dimension) {
        if (dimension == null) {
            throw new IllegalArgumentException("Dimension cannot be null");//$NON-NLS-1$
        }
        if (dimension.getHeight() == 0) {
            throw new IllegalArgumentException("Height cannot be 0");//$NON-NLS-1$
        }
        m_dimension = dimension;
    }

    /**
     * <p>
     * Returns the actual width number.
     * </p>
     * 
     * @return The width number.
     */
    public int getWidth() {
        return m_dimension.getWidth();
    }

    /**
     * <p>
     * Returns the actual height number.
     * </p>
     * 
     * @return The height number.
     */
    public int getHeight() {
        return m_dimension.getHeight();
    }

    /**
     * <p>
     * Gets the ratio.
     * </p>
     * 
     * @return The ratio.
     */
    public double getRatio() {
        // The cast makes this floating division; 16 by 9 gives about 1.778 rather than the integer
        // 1.
        return (double) getWidth() / getHeight();
    }

    /**
     * <p>
     * Returns true if this aspect ratio is wider than 4:3.
     * </p>
     * 
     * @return true, if this aspect ratio is wide screen
     */
    public boolean isWideScreen() {
        // Strictly greater: 4:3 itself is not wide screen, 16:9 is.
        return getRatio() > 4 / 3.0;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return m_dimension.toString();
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }

        if (obj instanceof AspectRatio) {
            final AspectRatio ratio = (AspectRatio) obj;
            // Equality is by ratio, so 16:9 equals 32:18 even though their toString differs.
            return getRatio() == ratio.getRatio();
        }

        return false;

    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Truncating the ratio keeps equal ratios hashing alike; 16:9 gives 17 + 37 × 1.778 ≈
        // 82.8, so 82.
        return (int) (17.0 + 37.0 * getRatio());
    }

}
