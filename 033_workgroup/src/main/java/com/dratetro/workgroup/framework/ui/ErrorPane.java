package com.dratetro.workgroup.framework.ui;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Displays a JPanel with a descriptive error message and a button to display more 
 * information. Clicking the button opens a dialog box with more diagnostic information such 
 * as a Throwable and its stack trace. The Throwable is optional.
 * 
 */
public class ErrorPane extends JPanel 
{
	private static final long serialVersionUID = 2L;

	//
	// Public types
	// 
	
    /**
     * Encapsulates information needed to construct an instance of {@link ErrorPane}. 
     */
    public static final class Options
    {
    	/**
    	 * Immutable after construction. The time is captured when the Options is created, not when
    	 * it is shown.
    	 */
    	private String m_localizedMsg = null;
    	private Throwable m_exception = null;
    	private final long m_time = System.currentTimeMillis();
    	
		public Options()
		{
			this(null, null);
		}

		public Options(@CheckForNull String localizedMessage)
		{
			this(localizedMessage, null);
		}

		public Options(@CheckForNull String localizedMessage, @CheckForNull Throwable exception)
		{
			super();
			m_localizedMsg = localizedMessage;
			m_exception = exception;
		}

		/**
		 * @return a short message describing the problem in the current locale.  Should be easily digested 
		 * by an end user.
		 */
		@CheckForNull
		public String getLocalizedMessage()
		{
			return m_localizedMsg;
		}

		/**
		 * @return optional information about the problem.  This information may read like gibberish to an 
		 * end user. 
		 */
		@CheckForNull
		public Throwable getException()
		{
			return m_exception;
		}
		
		@NonNull
		public Date getTime()
		{
			// A new Date on each call, so callers cannot alter the stored time.
			return new Date(m_time);
		}
    }
    
	//
	// Public methods
	// 
    
    public ErrorPane()
	{
		this(new Options());
	}
	
	public ErrorPane(@NonNull Options options)
	{
		super();
		// Read later by the support button's listener, when it is clicked.
		m_options = options;
		
		initialize();
		JTextArea localizedMessageArea = getMessageArea();
		// A null message leaves the area empty.
		localizedMessageArea.setText(options.getLocalizedMessage());
		// Moves the caret back to the start, so the scroll pane shows the beginning of the text
		// rather than its end.
		localizedMessageArea.select(0, 0);
	}

	//
	// Implementation details
	//
	
	private final Options m_options;

	private JTextArea m_textAreaLocalizedMsg = null;

	private JButton m_supportButton = null;

	/**
	 * This method initializes this
	 */
	private void initialize()
	{
		this.setLayout(new java.awt.GridBagLayout());
		this.setSize(539, 121);
		
		final GridBagConstraints messageAreaConstraints = new GridBagConstraints();
		messageAreaConstraints.gridx = 0;
		messageAreaConstraints.gridy = 0;
		// Only the message area takes extra space, so resizing the dialog grows the text. The
		// button keeps its natural size, pinned to the top.
		messageAreaConstraints.weightx = 1.0D;
		messageAreaConstraints.weighty = 1.0D;
		messageAreaConstraints.fill = java.awt.GridBagConstraints.BOTH;
		messageAreaConstraints.ipadx = 0;
		messageAreaConstraints.ipady = 0;
		messageAreaConstraints.insets = new java.awt.Insets(0, 0, 0, 0);
		this.add(new JScrollPane(getMessageArea()), messageAreaConstraints);

		final GridBagConstraints supportButtonConstraints = new GridBagConstraints();
		supportButtonConstraints.gridx = 1;
		supportButtonConstraints.gridy = 0;
		supportButtonConstraints.ipadx = 0;
		supportButtonConstraints.ipady = 0;
		supportButtonConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		supportButtonConstraints.anchor = GridBagConstraints.NORTH;
		this.add(getSupportButton(), supportButtonConstraints);
		
	}

	/**
	 * Lazily created once. The constructor calls this twice and gets the same instance.
	 */
	private JTextArea getMessageArea()
	{
		if (null == m_textAreaLocalizedMsg) {
			m_textAreaLocalizedMsg = new JTextArea();
			m_textAreaLocalizedMsg.setName("messageArea");
			m_textAreaLocalizedMsg.setEditable(false);
			m_textAreaLocalizedMsg.setRows(5);
			m_textAreaLocalizedMsg.setColumns(40);
			m_textAreaLocalizedMsg.setLineWrap(true);
			m_textAreaLocalizedMsg.setWrapStyleWord(true);
		}
		
		return m_textAreaLocalizedMsg;
	}

	private JButton getSupportButton()
	{
		if (m_supportButton == null) {
			m_supportButton = new JButton();
			m_supportButton.setName("supportButton");
			m_supportButton.setText(Messages.getString("ErrorPane.SupportInformation.Button.Label"));
			m_supportButton.setToolTipText(Messages.getString("ErrorPane.SupportInformation.Button.Tooltip"));
			m_supportButton.addActionListener(new java.awt.event.ActionListener() { 
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// Built fresh on each click, so system properties are read at click time.
					SupportInformationPane supportPane = new SupportInformationPane(m_options);
					
					JOptionPane optionPane = new JOptionPane(supportPane);
					JDialog dialog = optionPane.createDialog(ErrorPane.this, Messages.getString("ErrorPane.SupportInformation.Dialog.Title"));
					dialog.setResizable(true);
					// Modal. The listener returns only after the support dialog closes.
					dialog.setVisible(true); // <- blocks!
				}
			});
		}
		return m_supportButton;
	}
}
