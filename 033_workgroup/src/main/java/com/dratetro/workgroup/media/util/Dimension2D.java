package com.dratetro.workgroup.media.util;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * <p>
 * The Class Dimension2D.
 * </p>
 * 
 */
public final class Dimension2D implements Serializable {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 256L;

    /** The m_width. */
    private final int m_width;

    /** The m_height. */
    private final int m_height;

    /**
     * <p>
     * A dimension specified by a Width and a Height. The height cannot be 0.
     * </p>
     * 
     * @param width The width.
     * @param height The height.
     */
    public Dimension2D(final int width, final int height) {
        // Only an assertion guards zero height, skipped unless assertions are enabled; AspectRatio
        // checks height itself.
        assert height != 0;

        m_width = width;
        m_height = height;

    }

    /**
     * <p>
     * Returns the width.
     * </p>
     * 
     * @return The width.
     */
    public int getWidth() {
        return m_width;
    }

    /**
     * <p>
     * Returns the height.
     * </p>
     * 
     * @return The height.
     */
    public int getHeight() {
        return m_height;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {

        // MessageFormat groups numbers by the default locale, so 1920 may print as "1,920"; the
        // text ends with a space.
        return MessageFormat.format("{0} by {1} ", m_width, m_height); //$NON-NLS-1$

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

        if (obj instanceof Dimension2D) {
            final Dimension2D dim = (Dimension2D) obj;
            return m_width == dim.m_width && m_height == dim.m_height;
        }

        return false;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Equal dimensions hash alike; 16 by 9 gives 17 + (17 + 592) × 9 = 5498.
        return 17 + (17 + 37 * m_width) * m_height;
    }

}
