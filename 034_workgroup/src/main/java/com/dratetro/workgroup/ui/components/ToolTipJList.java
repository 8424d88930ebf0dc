package com.dratetro.workgroup.ui.components;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/**
 * Shows the renderer's own tooltip for the cell under the mouse. Otherwise it shows a JLabel
 * renderer's full text when that text is wider than the available width.
 */
public final class ToolTipJList extends JList
{
	/** Default serial ID value. */
	private static final long serialVersionUID = 1L;

	/** Provides a means of calculating the parent width. */
	private IParentWidthCalculator m_parentWidth = null;

	/**
	 * Creates a new tool tip list.
	 * @param dataModel The listmodel to be displayed.
	 */
	public ToolTipJList(ListModel dataModel)
	{
		super(dataModel);
	}

	/**
	 * Returns the tooltip text for the entry underneath the mouse cursor. If a tooltip has been explicitly set for the
	 * renderer component, that tooltip is used. Otherwise, if the component is "over" the item and the component cannot
	 * fit the entire entry, that item's text is displayed in the tooltip.
	 * @param event The current mouse event.
	 * @return The tool tip text.
	 */
	public String getToolTipText(MouseEvent event)
	{
		// Check if we are actually running.
		if (event != null)
		{
			// Get the point and the renderer.
			Point point = event.getPoint();
			// locationToIndex gives the nearest cell even below the last row, so the bounds check
			// below confirms the point is really inside it.
			int index = locationToIndex(point);
			ListCellRenderer renderer = getCellRenderer();
			Rectangle cellBounds;

			// Check if something lines up.
			if ((index != -1) && (renderer != null) && ((cellBounds = getCellBounds(index, index)) != null)
				&& (cellBounds.contains(point.x, point.y)))
			{
				// Selection.
				ListSelectionModel selectionModel = getSelectionModel();
				// Prepared with the same selection and focus state used for painting, so its
				// tooltip and preferred size match what is drawn.
				Component rendererComponent = renderer.getListCellRendererComponent(
					this,
					getModel().getElementAt(index),
					index,
					selectionModel.isSelectedIndex(index),
					hasFocus() && (selectionModel.getLeadSelectionIndex() == index));

				// Translate the MouseEvent. If the rendererComponent is not a JComponent we are stuffed.
				if (rendererComponent instanceof JComponent)
				{
					// Register the translation of the point. This is to be passed to the JComponent.
					point.translate(-cellBounds.x, -cellBounds.y);
					// Coordinates are now relative to the cell. A mouse at (40,55) in a cell whose
					// top is at y=48 becomes (40,7).
					MouseEvent eventRenderer = new MouseEvent(
						rendererComponent,
						event.getID(),
						event.getWhen(),
						event.getModifiers(),
						point.x,
						point.y,
						event.getClickCount(),
						event.isPopupTrigger());

					// Try and reach out and get a tooltip. If this doesn't work we are either dealt a text component
					// tooltip, or we check to see if the panel is too small.
					String returnText = ((JComponent) rendererComponent).getToolTipText(eventRenderer);
					if (returnText != null)
					{
						return returnText;
					}

					// Determine if the renderer is bigger than what is being displayed.
					// If we are too big and we are a text control then display the contents.
					if ((rendererComponent.getPreferredSize().width > (null == m_parentWidth ? getParent().getWidth()
						: m_parentWidth.getParentWidth()))
						&& (rendererComponent instanceof JLabel))
					{
						// Reached only when the preferred width exceeds the calculator's width, or
						// the parent's width when no calculator is set. Without a calculator the
						// list must have a parent.
						return ((JLabel) rendererComponent).getText();
					}
				}
			}
		}

		// Fall back to the list's own tooltip.
		return super.getToolTipText();

	}

	/**
	 * Passes through a handler for resolving the parent panel width.
	 * @param parentWidth The width calculator.
	 */
	public void setParentWidth(IParentWidthCalculator parentWidth)
	{
		// Set the parent width.
		m_parentWidth = parentWidth;
	}

	/**
	 * Interface for handling parent width changes.
	 */
	public interface IParentWidthCalculator
	{
		/**
		 * Returns the parent width.
		 * @return The width.
		 */
		int getParentWidth();
	}
}
