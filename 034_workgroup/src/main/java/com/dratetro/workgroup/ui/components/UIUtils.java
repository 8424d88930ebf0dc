package com.dratetro.workgroup.ui.components;

import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Static measuring and sizing helpers. Measurements cover only the text, not icons or insets.
 */
public class UIUtils
{
	/**
	 * Returns the width of the supplied Label based upon the font and text in use.
	 * @param p_label The label to calculate the width of.
	 * @return The width of the label in pixels.
	 */
	public static int getLabelWidth(JLabel p_label)
	{
		// getBounds rounds out to whole pixels and one pixel is added. A string 57.3 pixels wide
		// gives 58 + 1 = 59.
		return (int)p_label.getFontMetrics(p_label.getFont()).getStringBounds(p_label.getText(), 
				p_label.getGraphics()).getBounds().width + 1;
	}

	/**
	 * Returns the height of the supplied Label based upon the font and text in use.
	 * @param p_label The label to calculate the height of.
	 * @return The height of the label text in pixels.
	 */
	public static int getLabelHeight(JLabel p_label)
	{
		// Rounded out and padded by one pixel, the same as the width.
		return (int)p_label.getFontMetrics(p_label.getFont()).getStringBounds(p_label.getText(),
				p_label.getGraphics()).getBounds().height + 1;
	}
	
	/**
	 * Returns the Dimensions of the supplied label based upon the font and text in use.
	 * @param p_label The label to calculate the length of.
	 * @return The dimensions in pixels of the label.
	 */
	public static Dimension getLabelDimensions(JLabel p_label)
	{
		Rectangle rectBounds = p_label.getFontMetrics(p_label.getFont()).getStringBounds(p_label.getText(),
				p_label.getGraphics()).getBounds();
		return new Dimension(rectBounds.width + 1, rectBounds.height + 1);
	}
	
	/**
	 * Returns the width of the supplied JEditorPane based upon the font and text in use.
	 * @param p_editorPane The pane to calculate the width of.
	 * @return The width of the pane in pixels.
	 */
	public static int getEditorPaneWidth(JEditorPane p_editorPane)
	{
		// getText is measured as a single run. For HTML content that is the markup, and line
		// breaks do not add height.
		return (int)p_editorPane.getFontMetrics(p_editorPane.getFont()).getStringBounds(p_editorPane.getText(), 
				p_editorPane.getGraphics()).getBounds().width + 1;
	}

	/**
	 * Returns the height of the supplied JEditorPane based upon the font and text in use.
	 * @param p_editorPane The pane to calculate the height of.
	 * @return The height of the pane text in pixels.
	 */
	public static int getEditorPaneHeight(JEditorPane p_editorPane)
	{
		return (int)p_editorPane.getFontMetrics(p_editorPane.getFont()).getStringBounds(p_editorPane.getText(),
				p_editorPane.getGraphics()).getBounds().height + 1;
	}
	
	/**
	 * Returns the Dimensions of the supplied pane based upon the font and text in use.
	 * @param p_editorPane The editor pane to calculate the length of.
	 * @return The dimensions in pixels of the Pane.
	 */
	public static Dimension getEditorPaneDimensions(JEditorPane p_editorPane)
	{
		Rectangle rectBounds = p_editorPane.getFontMetrics(p_editorPane.getFont()).getStringBounds(p_editorPane.getText(),
				p_editorPane.getGraphics()).getBounds();
		return new Dimension(rectBounds.width + 1, rectBounds.height + 1);
	}
	
	/**
	 * Converts from a string to a hyperlink.
	 * @param p_strToConvert The string to convert to a hyperlink.
	 * @return The resultant string.
	 */
	public static String stringToHTMLHyperlinkString(String p_strToConvert)
	{
		// The same string is used as both the link target and the visible link text.
		return "<html><FONT face=\"Arial\" size=\"1\"><A HREF=\"" + p_strToConvert +
			"\">" + p_strToConvert +	"</A></html>";
	}
	
	/**
	 * Sets the absolute size of the component by setting its size, preferred, minimum and maximum size.
	 * @param p_comp The component.
	 * @param p_iWidth The absolute given width.
	 * @param p_iHeight The absolute given height.
	 */
	public static void setAbsoluteSize(JComponent p_comp, int p_iWidth, int p_iHeight)
	{
		setAbsoluteSize(p_comp, new Dimension(p_iWidth, p_iHeight));
	}
	
	/**
	 * Sets the absolute size of the component by setting its size, preferred, minimum and maximum size.
	 * @param p_comp The component.
	 * @param p_dim The new size of the component.
	 */
	public static void setAbsoluteSize(JComponent p_comp, Dimension p_dim)
	{
		// Setting all four pins the size both now and for layout managers that honour minimum and
		// maximum sizes.
		p_comp.setSize(p_dim);
		p_comp.setPreferredSize(p_dim);
		p_comp.setMinimumSize(p_dim);
		p_comp.setMaximumSize(p_dim);
	}
	
	
	/**
	 * Checks to see if a frame's location is inside the user's multi monitor desktop.
	 * @param window The frame to check.
	 * @return True when it is onscreen (visible), false otherwise.
	 */
	public static boolean isComponentOnscreen(final JFrame window)
	{
		// Query the screen size.
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension dim = tk.getScreenSize();
		// Starts empty and grows to the union of every screen's bounds. Gaps between monitors of
		// different sizes count as inside.
		Rectangle visibleScreenBounds = new Rectangle();
		GraphicsEnvironment ge;
		ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] devices = ge.getScreenDevices();
		
		// Add up all the monitor sizes into one rectangle's bounds.
		for( int i = 0; i < devices.length; i++)
		{
		    // Only the frame's top-left corner is tested. The frame must be showing, or
		    // getLocationOnScreen throws.
		    visibleScreenBounds = visibleScreenBounds.union(devices[i].getDefaultConfiguration().getBounds());
		}
		
		// Check this is inside the multi monitor display.
		return visibleScreenBounds.contains(window.getLocationOnScreen());
	}

}
