package com.dratetro.workgroup.ui.components;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Lightweight, GradiatedRect's can be used anywhere one would add a JPanel in a
 * typical Swing application. GradiatedRect(s) are used to produce gradiated
 * filled rectangles between one color to another from the top to the bottom of
 * the object.
 */
public class GradiatedRect extends JPanel
{

    private static final long serialVersionUID = 1L;

    private Color m_topColor;
    private Color m_bottomColor;
    private boolean m_hasFrame;
    private boolean m_respectBorder;

    // Support changing color gradiations with Swing Look and Feel changes
    private String m_topColorUIString;
    private String m_bottomColorUIString;

    private float m_redColorDelta;
    private float m_greenColorDelta;
    private float m_blueColorDelta;
    private float m_alphaColorDelta;

    private float[] m_topColorComps;
    private float[] m_bottomColorComps;

    //
    // Constructors ...
    //

    public GradiatedRect()
    {
        // White to black, no frame, painted inside the border.
        this(Color.white, Color.black, false, true);
    }

    public GradiatedRect(boolean hasFrame)
    {
        this(Color.white, Color.black, hasFrame, true);
    }

    public GradiatedRect(boolean hasFrame, boolean respectBorder)
    {
        this(Color.white, Color.black, hasFrame, respectBorder);
    }

    public GradiatedRect(Color topColor, Color bottomColor)
    {
        this(topColor, bottomColor, false, true);
    }

    public GradiatedRect(String topColorUIString, String bottomColorUIString)
    {
        this(topColorUIString, bottomColorUIString, false, true);
    }

    /**
     * @param topColorUIString
     *            The string used to describe the top color in the L&F used to
     *            support L&F changes
     * @param bottomColorUIString
     *            The string used to describe the bottom color in the L&F used
     *            to support L&F changes
     * @param hasFrame
     *            True if this panel has a frame around it.
     * @param respectBorder
     *            True if the area of the panel should be reduced by the border
     *            size if there is a border, otherwise the grading is done on
     *            the whole panel.
     */
    public GradiatedRect(String topColorUIString, String bottomColorUIString,
        boolean hasFrame, boolean respectBorder)
    {
        // Both keys must resolve to colors, because setupDeltas() dereferences them and would
        // throw on null.
        this(UIManager.getColor(topColorUIString),
            UIManager.getColor(bottomColorUIString), hasFrame, respectBorder);

        // Remember the UI keys so the colors follow look and feel changes.
        m_topColorUIString = topColorUIString;
        m_bottomColorUIString = bottomColorUIString;
    }

    public GradiatedRect(Color topColor, Color bottomColor, boolean hasFrame,
        boolean respectBorder)
    {
        super();

        m_topColor = topColor;
        m_bottomColor = bottomColor;
        m_hasFrame = hasFrame;
        m_respectBorder = respectBorder;

        // No Swing look and feel support by default
        m_topColorUIString = null;
        m_bottomColorUIString = null;

        // Setup delta fields and make sure we use double buffering
        setupDeltas();
        setDoubleBuffered(true);
    }

    //
    // Methods
    //

    /**
     * @return Returned the top color.
     */
    public Color getTopColor()
    {
        return m_topColor;
    }

    /**
     * Sets the top color and repaints.
     * 
     * @param topColor
     *            The top color.
     */
    public void setTopColor(Color topColor)
    {
        setTopColor(topColor, true);
    }

    public void setTopColor(Color topColor, boolean doRepaint)
    {
        // Skips recomputation and repaint when the color is unchanged. A null argument fails
        // inside setupDeltas().
        if (!m_topColor.equals(topColor))
        {
            m_topColor = topColor;
            setupDeltas();
            if (doRepaint)
            {
                repaint();
            }
        }
    }

    /**
     * @return Returned the bottom color.
     */
    public Color getBottomColor()
    {
        return m_bottomColor;
    }

    /**
     * Sets the bottom color and repaints.
     * 
     * @param bottomColor
     *            The bottom color.
     */
    public void setBottomColor(Color bottomColor)
    {
        setBottomColor(bottomColor, true);
    }

    public void setBottomColor(Color bottomColor, boolean doRepaint)
    {
        if (!m_bottomColor.equals(bottomColor))
        {
            m_bottomColor = bottomColor;
            setupDeltas();
            if (doRepaint)
            {
                repaint();
            }
        }
    }

    /**
     * @param topColor
     *            The top color.
     * @param bottomColor
     *            The bottom color.
     */
    public void setTopandBottomColors(Color topColor, Color bottomColor)
    {
        setTopandBottomColors(topColor, bottomColor, true);
    }

    public void setTopandBottomColors(Color topColor, Color bottomColor,
        boolean doRepaint)
    {
        // A change to either color recomputes both sets of components and deltas.
        if (!m_topColor.equals(topColor) || !m_bottomColor.equals(bottomColor))
        {
            m_topColor = topColor;
            m_bottomColor = bottomColor;
            setupDeltas();
            if (doRepaint)
            {
                repaint();
            }
        }
    }

    /**
     * @return True if this panel has a frame around it.
     */
    public boolean getHasFrame()
    {
        return m_hasFrame;
    }

    /**
     * Sets whether this panel has a frame and repaints.
     * 
     * @param hasFrame
     *            True if this panel has a frame around it.
     */
    public void setHasFrame(boolean hasFrame)
    {
        setHasFrame(hasFrame, true);
    }

    public void setHasFrame(boolean hasFrame, boolean doRepaint)
    {
        if (m_hasFrame != hasFrame)
        {
            m_hasFrame = hasFrame;
            if (doRepaint)
            {
                repaint();
            }
        }
    }

    /**
     * @return True if the area of the panel is reduced by the border size if
     *         there is a border, otherwise the grading is done on the whole
     *         panel.
     */
    public boolean getRespectBorder()
    {
        return m_respectBorder;
    }

    /**
     * @param respectBorder
     *            True if the area of the panel should be reduced by the border
     *            size if there is a border, otherwise the grading is done on
     *            the whole panel.
     */
    public void setRespectBorder(boolean respectBorder)
    {
        setRespectBorder(respectBorder, true);
    }

    public void setRespectBorder(boolean respectBorder, boolean doRepaint)
    {
        if (m_respectBorder != respectBorder)
        {
            m_respectBorder = respectBorder;
            if (doRepaint)
            {
                repaint();
            }
        }
    }

    /**
     * Low-level utility method
     */
    private void setupDeltas()
    {
        // Components are floats from 0 to 1 and each delta is bottom minus top. White over black
        // gives red, green and blue deltas of -1 and an alpha delta of 0.
        m_topColorComps = m_topColor.getRGBComponents(null);
        m_bottomColorComps = m_bottomColor.getRGBComponents(null);
        m_redColorDelta = m_bottomColorComps[0] - m_topColorComps[0];
        m_greenColorDelta = m_bottomColorComps[1] - m_topColorComps[1];
        m_blueColorDelta = m_bottomColorComps[2] - m_topColorComps[2];
        m_alphaColorDelta = m_bottomColorComps[3] - m_topColorComps[3];
    }

    /**
     * Provide support for changes to the color grading when the Look & Feel
     * changes - if it is described using details provided in Swing's UIManager.
     * 
     * @see javax.swing.JComponent#updateUI()
     */
    @Override
    public void updateUI()
    {
        super.updateUI();
        // Only panels built from look-and-feel keys re-read their colors; fixed colors stay as
        // set.
        if ((m_topColorUIString != null) && (m_bottomColorUIString != null))
        {
            setTopandBottomColors(UIManager.getColor(m_topColorUIString),
                UIManager.getColor(m_bottomColorUIString));
        }
    }

    /**
     * @see javax.swing.JComponent#paint(java.awt.Graphics)
     */
    @Override
    public void paint(Graphics g)
    {
        int panelLeft = 0;
        int panelTop = 0;
        int panelWidth = getWidth();
        int panelHeight = getHeight();

        // The default paint draws the background, border and children first. The gradient is then
        // drawn over them, and the children are painted again at the end so they stay on top.
        super.paint(g);

        Border pnlBorder = getBorder();
        if (pnlBorder != null && m_respectBorder)
        {
            // Reduce paint area by border size.
            Insets pnlInsets = pnlBorder.getBorderInsets(this);
            panelLeft += pnlInsets.left;
            panelTop += pnlInsets.top;
            panelWidth -= pnlInsets.left + pnlInsets.right;
            panelHeight -= pnlInsets.top + pnlInsets.bottom;
        }

        // Per-row change. With a height of 100 going white to black, red falls by 0.01 per row, so
        // row 50 is 0.5. With a height of 0 or less, no rows are drawn.
        float rColorIncrement = m_redColorDelta / panelHeight;
        float gColorIncrement = m_greenColorDelta / panelHeight;
        float bColorIncrement = m_blueColorDelta / panelHeight;
        float aColorIncrement = m_alphaColorDelta / panelHeight;

        for (int yPos = panelTop; yPos < panelTop + panelHeight; yPos++)
        {
            float yDelta = yPos - panelTop;
            float redComponent = m_topColorComps[0]
                + yDelta * rColorIncrement;
            float greenComponent = m_topColorComps[1] + yDelta
                * gColorIncrement;
            float blueComponent = m_topColorComps[2] + yDelta
                * bColorIncrement;
            float alphaComponent = m_topColorComps[3] + yDelta
                * aColorIncrement;

            // Every component stays between its top and bottom values because yDelta is less than
            // the height, which keeps it inside the 0 to 1 range the Color constructor accepts.
            g.setColor(new Color(redComponent, greenComponent, blueComponent,
                alphaComponent));
            g.drawLine(panelLeft, yPos, panelLeft + panelWidth - 1, yPos);
        }

        if (m_hasFrame)
        {
            g.setColor(new Color(0, 0, 0));
            if (g instanceof Graphics2D)
            {
                ((Graphics2D) g).setStroke(new BasicStroke(2));
            }
            // The minus ones keep the frame inside the painted area.
            g.drawRect(panelLeft, panelTop, panelWidth - 1, panelHeight - 1);
        }

        paintChildren(g);
    }
}
