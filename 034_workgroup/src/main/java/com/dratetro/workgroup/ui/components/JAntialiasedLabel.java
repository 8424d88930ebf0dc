/*
 * A Swing label that turns on text antialiasing each time it paints and sets fractional font
 * metrics on or off. The fractional-metrics choice is fixed when the label is built, and every
 * constructor without that flag passes true. Painting sets the hints on the supplied Graphics2D
 * and then lets the superclass draw.
 */
package com.dratetro.workgroup.ui.components;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JLabel;

public class JAntialiasedLabel extends JLabel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Set once by the constructor; paint reads it to choose between the ON and OFF
	 * fractional-metrics hints.
	 */
	private boolean m_useFractionalMetrics;

	public JAntialiasedLabel(String p_strText, Icon p_icon, int p_iHorizontalAlignment, boolean p_useFractionalMetrics)
	{
		super(p_strText, p_icon, p_iHorizontalAlignment);
		m_useFractionalMetrics = p_useFractionalMetrics;
	}


	public JAntialiasedLabel(String p_strText, Icon p_icon, int p_iHorizontalAlignment)
	{
		this(p_strText, p_icon, p_iHorizontalAlignment, true);
	}


	public JAntialiasedLabel(String p_strText, int p_iHorizontalAlignment)
	{
		this(p_strText, null, p_iHorizontalAlignment, true);
	}


	public JAntialiasedLabel(String p_strText, boolean p_useFractionalMetrics)
	{
		this(p_strText, null, LEADING, p_useFractionalMetrics);
	}


	public JAntialiasedLabel(String p_strText)
	{
		this(p_strText, null, LEADING, true);
	}


	public JAntialiasedLabel(Icon p_icon, int p_iHorizontalAlignment)
	{
		this(null, p_icon, p_iHorizontalAlignment, true);
	}


	public JAntialiasedLabel()
	{
		this ("", null, LEADING, true);
	}


	/**
	 * Keeps the current font's family and changes only its style and size through deriveFont.
	 */
	public void setFont(String p_strFamily, int p_iStyle, float p_fSize)
	{
		setFont(getFont().deriveFont(p_iStyle, p_fSize));
	}


	public void updateUI()
	{
		super.updateUI();
		setFont(getFont());
	}


	/**
	 * The hints must be set before super.paint so that the text the label's UI draws uses them; a
	 * plain Graphics is painted without them.
	 */
	public void paint(Graphics p_g)
	{
		if (p_g instanceof Graphics2D)
		{
			Graphics2D g2d = (Graphics2D) p_g;

			//--
			// Modify the rendering hints to enhance rendering of graphics.
			//--
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			if (m_useFractionalMetrics)
			{
				g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
			}
			else
			{
				g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
			}
		}

		super.paint(p_g);
	}

}
