/*
 * Builds a four-tab panel (summary, message, exception and system properties) from an
 * ErrorPane.Options for support analysis. The constructor first builds every tab and text area in
 * initialize, then fills them with the message text, the stack trace and the sorted system
 * properties. The summary tab combines a host, user and time header with the message, trace and
 * properties. The inner Report computes the stack trace and property text once and caches them, so
 * the summary and the separate tabs show the same text. The exception tab is removed when the
 * options carry no exception, and the summary tab's copy button puts the whole summary on the
 * clipboard.
 */
package com.dratetro.workgroup.framework.ui;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import net.jcip.annotations.NotThreadSafe;

/**
 * Provides information for support-call analysis.
 *
 */
class SupportInformationPane extends JPanel
{
	/**
	 * With options left null, the text areas stay empty and Report returns no stack trace for this
	 * instance.
	 */
	SupportInformationPane() {
		this.m_errorPaneOptions = null;
		initialize();
	}

	SupportInformationPane(@NonNull ErrorPane.Options options)
	{
		// initialize must run first because the text areas and the exception tab it creates are
		// filled below. m_report already exists because field initializers run before this body.
		initialize();

		// This is checked only when assertions are enabled.
		assert(null != m_textAreaMessage && null != m_exceptionTab && null != m_textAreaExceptionStackTrace);
		
		m_errorPaneOptions = options;
		
		String localizedMessage = m_errorPaneOptions.getLocalizedMessage();
		if (null != localizedMessage) {
			m_textAreaMessage.setText(localizedMessage);
			m_textAreaMessage.select(0, 0);
		}

		// initialize added the exception tab to the tabbed pane, so its parent is that pane.
		// Removing it leaves three tabs.
		if (null == m_errorPaneOptions.getException()) { 
			((JTabbedPane) m_exceptionTab.getParent()).remove(m_exceptionTab);
		}
		else {
			// The result is non-null here because the options hold an exception. The text is
			// cached in m_report and reused by the summary.
			String stackTrace = m_report.getExceptionStackTrace();
			m_textAreaExceptionStackTrace.setText(stackTrace);
			m_textAreaExceptionStackTrace.select(0, 0);
		}

	    m_textAreaProperties.setText(m_report.getProperties());
		m_textAreaProperties.select(0, 0);
		
		// The summary is built last so that the header, message, cached trace and cached
		// properties all go into one copyable text.
		String summary = getFullSummary();
		m_textAreaSummary.setText(summary);
		m_textAreaSummary.select(0, 0);
		return;
	}

	//
	// Implementation details
	//
    private final static long serialVersionUID = 1; 

    private final static String NL = System.getProperty("line.separator");
    
	private final ErrorPane.Options m_errorPaneOptions;
	/**
	 * It is created during field initialization, before either constructor body runs, so it exists
	 * when the constructors use it.
	 */
	private final Report m_report = new Report();
	
	/** Lazily computed stack trace and system property texts. */
	@NotThreadSafe
	private final class Report {
		private String m_exceptionStackTrace = null;
		private String m_properties = null;

		@CheckForNull
		private String getExceptionStackTrace() { 
			// A null result is not cached, so with no options or no exception every call checks
			// again and returns null.
			if (null == m_exceptionStackTrace && null != m_errorPaneOptions) {
				Throwable exception = m_errorPaneOptions.getException();
				if (null != exception) {
				
					StringWriter sw = new StringWriter();
					// printStackTrace writes the exception and its causes. Flushing before reading
					// ensures the StringWriter holds the full trace.
					PrintWriter pw = new PrintWriter(sw);
					exception.printStackTrace(pw);
					pw.flush();
					m_exceptionStackTrace = sw.toString();
				}
			}
			return m_exceptionStackTrace;
		}
		
		@NonNull
		private String getProperties() {
			if (null == m_properties) {
				StringBuilder result = new StringBuilder();
				// The system properties are copied into a map so that keys and values come from
				// one snapshot. The keys are sorted so the lines appear in key order, one "key:
				// value" per line; for example "java.version" comes before "user.name".
				Map<Object, Object> properties = new HashMap<Object, Object>(System.getProperties());
				Object[] keys = properties.keySet().toArray();
				Arrays.sort(keys);
				for (Object key : keys) {
					result.append(key).append(": ").append(properties.get(key)).append(NL);
				}
				m_properties = result.toString();
			}
			return m_properties;
		}
	}

	/**
	 * The layout is the header, a blank line, the message and exception section when options
	 * exist, a blank line, then "Properties:" followed by the sorted property lines.
	 */
	private String getFullSummary() {
		StringBuilder result = new StringBuilder();
		result.append(makeSummaryHeader());
		if (null != m_errorPaneOptions) {
			result.append(NL).append(NL).append(summarize(m_errorPaneOptions));
		}
		result.append(NL).append(NL).append("Properties: ").append(NL).append(m_report.getProperties());
		return result.toString();
	}
	
	private String makeSummaryHeader() {
		StringBuilder sb = new StringBuilder();
		sb.append("Host: ");
		// A failed local host lookup is not fatal. The exception's text is written in angle
		// brackets in place of the name and address.
		try {
			InetAddress h = InetAddress.getLocalHost();
			sb.append(h.getHostName()).append(" ").append(h.getHostAddress());
		}
		catch (Exception any) {
			sb.append("<").append(any).append(">");
		}
		sb.append(NL).append("User: ").append(System.getProperty("user.name"));
		// The time is when the Options object was created, not when this pane was shown. "None"
		// appears only when options are null.
		Date d = null == m_errorPaneOptions ? null : m_errorPaneOptions.getTime();
		sb.append(NL).append("Time: ");
		if (null == d) {
			sb.append("None");
		}
		else {
			sb.append(d.toString());
		}
		return sb.toString();
	}
	
	private String summarize(ErrorPane.Options options) {
		StringBuilder result = new StringBuilder();
		
		result.append("Message: ");
		String localizedMessage = options.getLocalizedMessage();
		// A missing message or exception is written as "None"; for example "Message: None" can be
		// followed by "Exception: " and a trace on the next line.
		if (null == localizedMessage) {
			result.append("None");
		} 
		else {
			result.append(NL).append(localizedMessage);
		}
		
		result.append(NL).append(NL).append("Exception: ");
    	Throwable exception = options.getException();
		if (null == exception) {
				result.append("None");
		}
		else {
			// Uses the same cached trace as the exception tab, so both show identical text.
			String stackTrace = m_report.getExceptionStackTrace();
			m_textAreaExceptionStackTrace.setText(stackTrace);
			m_textAreaExceptionStackTrace.select(0, 0);
			result.append(NL).append(stackTrace);
		}
		return result.toString();
	}

	/**
	 * This method initializes this
	 */
	private void initialize()
	{
		this.setLayout(new BorderLayout());
		this.setSize(new java.awt.Dimension(502, 200));
		
		// The order of these tabs is the order users see: summary, message, exception, properties.
		// The constructor may later remove the exception tab.
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab(
				Messages.getString("SupportInformationPane.Summary.Tab.Title"), null, makeSummaryTab(), null);
		tabbedPane.addTab(
				Messages.getString("SupportInformationPane.Message.Tab.Title"), null, makeMessageTab(), null);
		tabbedPane.addTab(
				Messages.getString("SupportInformationPane.Exception.Tab.Title"), null, makeExceptionTab(), null);
		tabbedPane.addTab(
				Messages.getString("SupportInformationPane.Properties.Tab.Title"), null, makePropertiesTab(), null);
		this.add(tabbedPane, BorderLayout.CENTER);
	}

	private JPanel makeMessageTab() { 
		JScrollPane messageScrollPane = new JScrollPane();
		messageScrollPane.setViewportView(getTextAreaMessage());
		
		JPanel messagePanel = new JPanel();
		BorderLayout layMGR = new BorderLayout();

		messagePanel.setLayout(layMGR);
		layMGR.setHgap(0);
		messagePanel.add(messageScrollPane, BorderLayout.CENTER);
		return messagePanel;
	}
	
	/**
	 * Kept as a field so the constructor can find this tab and remove it when there is no
	 * exception.
	 */
	private JPanel m_exceptionTab = null;
	private JPanel makeExceptionTab() {
		m_exceptionTab = new JPanel();
		m_exceptionTab.setLayout(new BorderLayout());
		m_exceptionTab.add(new JScrollPane(getTextAreaExceptionStackTrace()), BorderLayout.CENTER);
		return m_exceptionTab;
	}
	
	private JPanel makeSummaryTab() {
		JPanel summaryPanel = new JPanel();
		summaryPanel.setLayout(new java.awt.GridBagLayout());

		final JScrollPane jScrollPane = new JScrollPane();
		jScrollPane.setViewportView(getTextAreaSummary());

		final GridBagConstraints scrollPaneConstraints = new GridBagConstraints();
		scrollPaneConstraints.gridx = 0;
		scrollPaneConstraints.gridy = 0;
		scrollPaneConstraints.weightx = 1.0D;
		scrollPaneConstraints.weighty = 1.0D;
		scrollPaneConstraints.fill = java.awt.GridBagConstraints.BOTH;
		scrollPaneConstraints.ipadx = 0;
		scrollPaneConstraints.ipady = 0;
		scrollPaneConstraints.insets = new java.awt.Insets(0, 0, 0, 0);
		summaryPanel.add(jScrollPane, scrollPaneConstraints);

		final JPanel copyButtonPanel = new JPanel();
		final GridLayout gridLayout = new GridLayout();
		copyButtonPanel.setLayout(gridLayout);
		gridLayout.setRows(1);
		copyButtonPanel.add(getBtnSummaryCopy(), null);

		final GridBagConstraints copyButtonPanelConstraints = new GridBagConstraints();
		copyButtonPanelConstraints.gridx = 1;
		copyButtonPanelConstraints.gridy = 0;
		copyButtonPanelConstraints.ipadx = 0;
		copyButtonPanelConstraints.ipady = 0;
		copyButtonPanelConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
		copyButtonPanelConstraints.anchor = GridBagConstraints.NORTH;
		summaryPanel.add(copyButtonPanel, copyButtonPanelConstraints);
		return summaryPanel;
	}
	
	private JTextArea m_textAreaSummary = null;
	/**
	 * Each lazy getter creates its text area once and returns the same instance afterwards. The
	 * constructor relies on this to fill the areas that the tabs already display.
	 */
	private JTextArea getTextAreaSummary() {
		if (m_textAreaSummary == null) {
			m_textAreaSummary = new JTextArea();
			m_textAreaSummary.setRows(20);
			m_textAreaSummary.setColumns(60);
			m_textAreaSummary.setEditable(false);
			m_textAreaSummary.setLineWrap(true);
			m_textAreaSummary.setWrapStyleWord(true);
		}
		return m_textAreaSummary;
	}
	
	private JButton m_btnSummaryCopy = null;
	private JButton getBtnSummaryCopy() {
		if (m_btnSummaryCopy == null)
		{
			m_btnSummaryCopy = new JButton();
			m_btnSummaryCopy.setText(Messages.getString("SupportInformationPane.Summary.Copy.Button.Title")); //$NON-NLS-1$
			m_btnSummaryCopy.setToolTipText(Messages.getString("SupportInformationPane.Summary.Copy.Button.Tooltip")); //$NON-NLS-1$
			m_btnSummaryCopy.addActionListener(new ActionListener() { 
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Selecting everything lets copy() put the full summary on the system
					// clipboard. The selection is then collapsed to the start so the text is not
					// left highlighted.
					m_textAreaSummary.selectAll();
					m_textAreaSummary.copy();
					m_textAreaSummary.select(0, 0);
					return;
				}
			});
		}
		return m_btnSummaryCopy;
	}
	
	private JTextArea m_textAreaExceptionStackTrace = null;
	private JTextArea getTextAreaExceptionStackTrace() {
		if (m_textAreaExceptionStackTrace == null) {
			m_textAreaExceptionStackTrace = new JTextArea();
			m_textAreaExceptionStackTrace.setName("exceptionArea");
			m_textAreaExceptionStackTrace.setColumns(60);
			m_textAreaExceptionStackTrace.setRows(5);
			m_textAreaExceptionStackTrace.setWrapStyleWord(true);
			m_textAreaExceptionStackTrace.setEditable(false);
			m_textAreaExceptionStackTrace.setLineWrap(true);
		}
		return m_textAreaExceptionStackTrace;
	}
	
	private JTextArea m_textAreaMessage = null; 
	private JTextArea getTextAreaMessage() {
		if (m_textAreaMessage == null) {
			m_textAreaMessage = new JTextArea();
			m_textAreaMessage.setName("messageArea");
			m_textAreaMessage.setWrapStyleWord(true);
			m_textAreaMessage.setRows(5);
			m_textAreaMessage.setColumns(60);
			m_textAreaMessage.setEditable(false);
			m_textAreaMessage.setLineWrap(true);
		}
		return m_textAreaMessage;
	}
	
	/**
	 * Created during initialize by makePropertiesTab through getTextAreaProperties, then filled by
	 * the constructor.
	 */
	private JTextArea m_textAreaProperties = null;
	
	private JPanel makePropertiesTab() {
		JPanel propertiesPanel = new JPanel();
		propertiesPanel.setLayout(new BorderLayout());
		propertiesPanel.add(new JScrollPane(getTextAreaProperties()), BorderLayout.CENTER);
		return propertiesPanel;
	}
	
	private JTextArea getTextAreaProperties() {
		if (m_textAreaProperties == null) {
			m_textAreaProperties = new JTextArea();
			m_textAreaProperties.setName("propertiesArea");
			m_textAreaProperties.setWrapStyleWord(true);
			m_textAreaProperties.setLineWrap(true);
			m_textAreaProperties.setEditable(false);
			m_textAreaProperties.setRows(5);
			m_textAreaProperties.setColumns(60);
		}
		return m_textAreaProperties;
	}
}
