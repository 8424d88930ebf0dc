package com.dratetro.workgroup.framework.ui;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * A modal dialog whose owner frame is made undecorated and moved off-screen
 * while the dialog is open, so that the dialog still gets an entry in the
 * task/windows bar at the bottom of the desktop.  The owner frame takes the
 * title of the dialog.
 */
public class TaskbarDialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	private JFrame m_ownerFrame = null;
	
	/**
	 * Constructs the <code>TaskbarDialog</code> with the given owner.
	 * 
	 * @param ownerFrame
	 *            the owner window
	 */
	public TaskbarDialog(JFrame ownerFrame)
	{
		super(ownerFrame, true);

		// The owner is read back through getOwner() and cast, so it must be a JFrame.
		m_ownerFrame = (JFrame) getOwner();
		
		ImageIcon appIcon = ApplicationIconRegistry.getInstance().getIcon();
		if(null != appIcon)
		{
			m_ownerFrame.setIconImage(appIcon.getImage());
		}
		m_ownerFrame.setResizable(false);
		// Decoration can only be changed while the frame is not displayable, so this must happen
		// before the frame is first shown.
		m_ownerFrame.setUndecorated(true);
		
		this.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosed(WindowEvent e)
			{
				hideTaskbarWindow();
				super.windowClosed(e);
			}
			
			@Override
			public void windowOpened(WindowEvent e)
			{
				showTaskbarWindow();
				super.windowOpened(e);
				// Showing the owner frame can cover the dialog, so the dialog is raised again
				// afterwards.
				TaskbarDialog.this.toFront();
			}
		});
	}
	
	/**
	 * Displays the owner frame somewhere off-screen.
	 */
	public void showTaskbarWindow()
	{
		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		// Placed beyond the bottom-right screen corner at zero size: the frame is invisible but
		// still gets a taskbar entry.
		m_ownerFrame.setLocation(size.width+100, size.height+1000);
		m_ownerFrame.setSize(0, 0);
		// The title is copied only when the dialog opens; later dialog title changes are not
		// passed on.
		m_ownerFrame.setTitle(getTitle());
		m_ownerFrame.setVisible(true);
	}
	
	/**
	 * Hides the owner frame.
	 */
	public void hideTaskbarWindow()
	{		
		m_ownerFrame.setVisible(false);
	}
}
