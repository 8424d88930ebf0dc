/*
 * Swing tab for editing, per workgroup, the list of lookup service locators kept in the group
 * locator settings. load fills a sorted workgroup list from the system cache, keeping only groups
 * that have configured locators, and selecting a group copies the table's rows back into the
 * previously selected group's setting before showing the new group's rows. While a group is shown,
 * a background thread polls the stored settings once a second and appends locators that have not
 * been seen before. commit writes every listed group, deletes stored groups that are no longer
 * listed, and flushes once. m_seenConfiguredLocators is shared with that thread and serves as the
 * lock for all of this work.
 */
package com.dratetro.workgroup.controlpanel.host;

import com.dratetro.workgroup.prefs.PreferencesException;
import com.dratetro.workgroup.remoting.setting.GroupLocatorsSetting;
import com.dratetro.workgroup.remoting.setting.LookupLocatorFactory;
import com.dratetro.workgroup.remoting.setting.LookupLocatorSetting;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.jini.core.discovery.LookupLocator;

final class LookupPanel extends JPanel implements IControlPanelTab {
	private static final long serialVersionUID = 1L;

	/**
	 * The logger is named after the package rather than the class, so records from this panel go
	 * to the package-level logger.
	 */
	private static final Logger s_logger = Logger.getLogger(LookupPanel.class.getPackage().getName());

	/**
	 * Set by the add, edit and remove handlers; cleared only by a load that reads every group
	 * without error and by a successful commit.
	 */
	private boolean m_fIsChanged = false;
	/**
	 * Group whose locators are in the table right now; saveLookupServices writes the table back
	 * into this item's setting before another group is shown.
	 */
	private GroupLocatorsSettingListItem m_currentListItem = null;
	private JList m_workgroupsList = null;
	private JButton m_btnAddWorkgroup = null;
	private JButton m_btnRemoveWorkgroup = null;
	private JTable m_tblLookupServices = null;
	private JButton m_btnAddLookup = null;
	private JButton m_btnEditLookup = null;
	private JButton m_btnRemoveLookup = null;
	/**
	 * At most one watcher runs at a time, because startWatchingLocators and loadLookupServices
	 * interrupt the previous thread before anything else.
	 */
	private Thread m_locatorWatcher = null;
	/**
	 * For each group name, the locators already shown or stored; the watcher only reports locators
	 * missing from this set. The map itself is the monitor that serializes the UI thread and the
	 * watcher.
	 */
	private Map<String, Set<LookupLocator>> m_seenConfiguredLocators = new HashMap<String, Set<LookupLocator>>();

	/**
	 * Equality and hash use only the group name, so SortedListModel.contains treats two items for
	 * the same group as duplicates even when their locators differ; toString supplies the list's
	 * display text.
	 */
	private static class GroupLocatorsSettingListItem {
		private GroupLocatorsSetting m_groupLocatorsSetting;

		private GroupLocatorsSettingListItem(GroupLocatorsSetting groupLocatorsSetting) {
			m_groupLocatorsSetting = groupLocatorsSetting;
		}

		public GroupLocatorsSetting getGroupLocatorsSetting() {
			return m_groupLocatorsSetting;
		}

		public String toString() {
			return m_groupLocatorsSetting.getGroup();
		}

		public boolean equals(Object that) {
			if (this == that) {
				return true;
			}
			if (!(that instanceof GroupLocatorsSettingListItem)) {
				return false;
			}
			GroupLocatorsSetting thatGroupLocatorsSetting = ((GroupLocatorsSettingListItem)that).m_groupLocatorsSetting;
			return m_groupLocatorsSetting.getGroup().equals(thatGroupLocatorsSetting.getGroup());
		}

		public int hashCode() {
			return m_groupLocatorsSetting.getGroup().hashCode();
		}
	}

	private static class ToolTipTableHeader extends JTableHeader {
		private static final long serialVersionUID = 1L;

		public ToolTipTableHeader(TableColumnModel tableColumnModel) {
			super(tableColumnModel);
		}

		/**
		 * Only the first min(tooltips, columns) columns are handled; extra tooltips are ignored
		 * and extra columns keep the shared header renderer. Each handled column gets a fresh
		 * renderer, because the tooltip is set on the renderer's component and one shared renderer
		 * would show the same tooltip for every column.
		 */
		public void setToolTipStrings(String[] columnToolTips) {
			TableColumnModel tableColumnModel = getColumnModel();
			final int nColumns = Math.min(columnToolTips.length, tableColumnModel.getColumnCount());
			for (int iColumn = 0; iColumn < nColumns; iColumn++) {
				TableCellRenderer headerRenderer = createDefaultRenderer();
				TableColumn tableColumn = tableColumnModel.getColumn(iColumn);
				tableColumn.setHeaderRenderer(headerRenderer);
				// The renderer is called with a null table and row 0 only to get its component, so
				// the tooltip can be set on it.
				Component component = headerRenderer.getTableCellRendererComponent(
					null,
					tableColumn.getHeaderValue(),
					false,
					false,
					0,
					iColumn);
				if (component instanceof JComponent) {
					((JComponent)component).setToolTipText(columnToolTips[iColumn]);
				}
			}
		}
	}

	/**
	 * @see com.dratetro.workgroup.controlpanel.host.IControlPanelTab#isChanged()
	 */
	public boolean isChanged() {
		return m_fIsChanged;
	}

	/**
	 * @see com.dratetro.workgroup.controlpanel.host.IControlPanelTab#load()
	 */
	public void load() {
		// A new model is built each time, so groups removed from the store disappear. Groups with
		// no configured locators are left out of the list.
		SortedListModel sortedListModel = new SortedListModel();
		try {
			synchronized (m_seenConfiguredLocators) {
				for (String group : GroupLocatorsSetting.getGroupsInSystemCache()) {
					GroupLocatorsSetting groupLocatorSetting = GroupLocatorsSetting.read(group);
					if (groupLocatorSetting.getConfiguredLocators().length > 0) {
						sortedListModel.addElement(new GroupLocatorsSettingListItem(groupLocatorSetting));
						// Recording the configured locators as seen stops the watcher from adding
						// them to the table a second time.
						Set<LookupLocator> configuredLocators = new HashSet<LookupLocator>(Arrays.asList(groupLocatorSetting.getConfiguredLocators()));
						m_seenConfiguredLocators.put(group, configuredLocators);
					}
				}
			}
			// If a read fails, this reset is skipped, but the model still gets the groups read
			// before the failure.
			m_fIsChanged = false;
		}
		catch (PreferencesException e) {
			s_logger.log(Level.WARNING, "Could not read group locators setting.", e);
		}
		catch (SecurityException e) {
			s_logger.log(Level.WARNING, "Could not read group locators setting.", e);
		}
		m_workgroupsList.setModel(sortedListModel);
		if (sortedListModel.getSize() > 0) {
			// Selecting index 0 fires the list's selection listener, which loads that group's
			// locators into the table and starts the watcher for it.
			m_workgroupsList.setSelectedIndex(0);
		}
	}

	/**
	 * @see com.dratetro.workgroup.controlpanel.host.IControlPanelTab#commit()
	 */
	public CommitResult commit() throws CommitException {
		// Pending table edits for the shown group must be copied into its setting first; otherwise
		// the loop below would write that group's older locators.
		saveLookupServices(m_currentListItem);
		try {
			synchronized (m_seenConfiguredLocators) {
				m_seenConfiguredLocators.clear();
				// Starts from every stored group. Each group still in the list is removed from the
				// set, which leaves only the groups the user deleted.
				Set<String> previouslyConfiguredGroups = new HashSet<String>(Arrays.asList(GroupLocatorsSetting.getGroupsInSystemCache()));
				ListModel listModel = m_workgroupsList.getModel();
				for (int iListItem = 0; iListItem < listModel.getSize(); iListItem++) {
					GroupLocatorsSetting groupLocatorsSetting = ((GroupLocatorsSettingListItem)listModel.getElementAt(iListItem)).getGroupLocatorsSetting();
					previouslyConfiguredGroups.remove(groupLocatorsSetting.getGroup());
					// Each group is written without a flush; a single flush at the end also covers
					// the removals below.
					groupLocatorsSetting.writeNoFlush();
					// The seen set is reset to exactly what was just written, so the watcher
					// compares later polls against the committed state.
					m_seenConfiguredLocators.put(
						groupLocatorsSetting.getGroup(),
						new HashSet<LookupLocator>(Arrays.asList(groupLocatorsSetting.getConfiguredLocators())));
				}
				for (String previouslyConfiguredGroup : previouslyConfiguredGroups) {
					// Deletes the stored node for a group that is no longer in the list.
					GroupLocatorsSetting.getSystemCacheForGroup(previouslyConfiguredGroup).removeNode();
				}
				GroupLocatorsSetting.flush();
			}
			m_fIsChanged = false;
			// Every successful commit asks the host to restart services, whether or not anything
			// changed.
			return new CommitResult(CommitResult.FLAG_RESTART_SERVICES);
		}
		catch (PreferencesException e) {
			throw failCommit(
				"Unexpected failure to store lookup workgroups.",
				Messages.getString("LookupPanel.Commit.PreferencesException"),
				e);
		}
		catch (BackingStoreException e) {
			throw failCommit(
				"Unexpected failure to store lookup workgroups.",
				Messages.getString("LookupPanel.Commit.BackingStoreException"),
				e);
		}
		catch (SecurityException e) {
			throw failCommit(
				"Denied access to store workgroups.",
				Messages.getString("LookupPanel.Commit.BackingStoreException"),
				e);
		}
	}

	/**
	 * Reports a commit failure by showing a simple message dialog and writing a log entry, and then returns an equivalent
	 * CommitException.
	 * @param logMessage the message to log
	 * @param dialogMessage the simple message to report
	 * @param e the exception to associate with the CommitException
	 * @return the equivalent CommitException
	 */
	private CommitException failCommit(String logMessage, String dialogMessage, Exception e) {
		// The exception is returned instead of thrown, so callers write "throw failCommit(...)"
		// and the compiler sees that the catch branch ends there.
		JOptionPane.showMessageDialog(this, dialogMessage);
		s_logger.log(Level.WARNING, logMessage, e);
		return new CommitException(logMessage, e);
	}

	public LookupPanel() {
		initialize();
	}

	private void initialize() {
		// Three-row grid with labels, content and buttons, set in two columns: the workgroup list
		// on the left and the lookup table on the right.
		this.setLayout(new GridBagLayout());
		this.setSize(300, 200);
		this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JLabel workgroupsLabel = new JLabel();
		workgroupsLabel.setText(Messages.getString("LookupPanel.WorkgroupLabel"));
		// Pressing Alt+W moves focus to the workgroup list; the getter creates the list on first
		// use.
		workgroupsLabel.setLabelFor(getWorkgroupsList());
		workgroupsLabel.setDisplayedMnemonic(KeyEvent.VK_W);
		GridBagConstraints gridBagConstraintsWorkgroupsLabel = new GridBagConstraints();
		gridBagConstraintsWorkgroupsLabel.gridx = 0;
		gridBagConstraintsWorkgroupsLabel.gridy = 0;
		gridBagConstraintsWorkgroupsLabel.anchor = GridBagConstraints.WEST;
		GridBagConstraints gridBagConstraintsWorkgroupsList = new GridBagConstraints();
		gridBagConstraintsWorkgroupsList.gridx = 0;
		gridBagConstraintsWorkgroupsList.gridy = 1;
		gridBagConstraintsWorkgroupsList.weighty = 1.0D;
		gridBagConstraintsWorkgroupsList.fill = GridBagConstraints.BOTH;
		gridBagConstraintsWorkgroupsList.insets = new Insets(5, 0, 0, 0);
		GridBagConstraints gridBagConstraintsWorkgroupsButtons = new GridBagConstraints();
		gridBagConstraintsWorkgroupsButtons.gridx = 0;
		gridBagConstraintsWorkgroupsButtons.gridy = 2;
		gridBagConstraintsWorkgroupsButtons.anchor = GridBagConstraints.WEST;
		gridBagConstraintsWorkgroupsButtons.insets = new Insets(5, 0, 0, 0);
		JLabel jtableLabel = new JLabel();
		jtableLabel.setText(Messages.getString("LookupPanel.LookupServicesLabel"));
		jtableLabel.setLabelFor(getTblLookupServices());
		jtableLabel.setDisplayedMnemonic(KeyEvent.VK_L);
		GridBagConstraints gridBagConstraintsLookupServicesLabel = new GridBagConstraints();
		gridBagConstraintsLookupServicesLabel.gridx = 1;
		gridBagConstraintsLookupServicesLabel.gridy = 0;
		gridBagConstraintsLookupServicesLabel.anchor = GridBagConstraints.WEST;
		gridBagConstraintsLookupServicesLabel.insets = new Insets(0, 10, 0, 0);
		GridBagConstraints gridBagConstraintsLookupServicesTable = new GridBagConstraints();
		gridBagConstraintsLookupServicesTable.gridx = 1;
		gridBagConstraintsLookupServicesTable.gridy = 1;
		// Only the table column has horizontal weight, so extra width goes to the table and the
		// workgroup list keeps its preferred width.
		gridBagConstraintsLookupServicesTable.weightx = 1.0D;
		gridBagConstraintsLookupServicesTable.weighty = 1.0D;
		gridBagConstraintsLookupServicesTable.fill = GridBagConstraints.BOTH;
		gridBagConstraintsLookupServicesTable.insets = new Insets(5, 10, 0, 0);
		GridBagConstraints gridBagConstraintsLookupButtons = new GridBagConstraints();
		gridBagConstraintsLookupButtons.gridx = 1;
		gridBagConstraintsLookupButtons.gridy = 2;
		gridBagConstraintsLookupButtons.anchor = GridBagConstraints.WEST;
		gridBagConstraintsLookupButtons.insets = new Insets(5, 10, 0, 0);

		JScrollPane workgroupsScrollPane = new JScrollPane();
		workgroupsScrollPane.setViewportView(getWorkgroupsList());
		GridLayout workgroupsButtonsLayout = new GridLayout();
		workgroupsButtonsLayout.setRows(1);
		workgroupsButtonsLayout.setHgap(5);
		JPanel workgroupsButtonsPanel = new JPanel();
		workgroupsButtonsPanel.setLayout(workgroupsButtonsLayout);
		workgroupsButtonsPanel.add(getBtnAddWorkgroup(), null);
		workgroupsButtonsPanel.add(getBtnRemoveWorkgroup(), null);
		JScrollPane jScrollPane = new JScrollPane();
		jScrollPane.setViewportView(getTblLookupServices());
		GridLayout buttonPanelLayout = new GridLayout();
		buttonPanelLayout.setRows(1);
		buttonPanelLayout.setHgap(5);
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(buttonPanelLayout);
		buttonPanel.add(getBtnAddLookup(), null);
		buttonPanel.add(getBtnEditLookup(), null);
		buttonPanel.add(getBtnRemoveLookup(), null);
		this.add(workgroupsLabel, gridBagConstraintsWorkgroupsLabel);
		this.add(workgroupsScrollPane, gridBagConstraintsWorkgroupsList);
		this.add(workgroupsButtonsPanel, gridBagConstraintsWorkgroupsButtons);
		this.add(jtableLabel, gridBagConstraintsLookupServicesLabel);
		this.add(jScrollPane, gridBagConstraintsLookupServicesTable);
		this.add(buttonPanel, gridBagConstraintsLookupButtons);
	}

	/**
	 * This method initializes the workgroups list
	 *
	 * @return javax.swing.JList
	 */
	private JList getWorkgroupsList() {
		// Created once; the selection listener ties every change of the selected group to
		// handleWorkgroupSelected.
		if (m_workgroupsList == null) {
			m_workgroupsList = new JList();
			m_workgroupsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			m_workgroupsList.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent evt) {
					// ignore intermediate selection events
					if (!evt.getValueIsAdjusting()) {
						handleWorkgroupSelected();
					}
				}
			});
		}
		return m_workgroupsList;
	}

	/**
	 * The order matters: saving after the switch would copy the old group's table rows into the
	 * newly selected group.
	 */
	private void handleWorkgroupSelected() {
		saveLookupServices(m_currentListItem);
		m_currentListItem = (GroupLocatorsSettingListItem)m_workgroupsList.getSelectedValue();
		loadLookupServices(m_currentListItem);
	}

	/**
	 * Copies the table model's settings into the item's setting, and does nothing when no group is
	 * current. Runs under the shared lock, so it cannot interleave with the watcher's work on the
	 * map.
	 */
	private void saveLookupServices(GroupLocatorsSettingListItem currentListItem) {
		if (m_currentListItem != null) {
			synchronized (m_seenConfiguredLocators) {
				currentListItem.getGroupLocatorsSetting().setLocatorSettings(((LookupServicesTableModel)m_tblLookupServices.getModel()).getLookupLocatorSettings());
			}
		}
	}

	private void loadLookupServices(final GroupLocatorsSettingListItem listItem) {
		// The old group's watcher is stopped first, so it cannot push rows into the table that is
		// about to be replaced.
		stopWatchingLocators();
		if (listItem != null) {
			m_btnRemoveWorkgroup.setEnabled(true);
			m_btnAddLookup.setEnabled(true);

			LookupLocatorSetting[] lookupLocatorSettings = listItem.getGroupLocatorsSetting().getLocatorSettings();
			// Each group gets its own table model. Setting a model makes JTable rebuild its
			// columns, so the header and its tooltips are rebuilt from the new column model each
			// time.
			LookupServicesTableModel lookupServicesTableModel = new LookupServicesTableModel(lookupLocatorSettings);
			m_tblLookupServices.setModel(lookupServicesTableModel);
			TableColumnModel tableColumnModel = m_tblLookupServices.getColumnModel();
			ToolTipTableHeader tableHeader = new ToolTipTableHeader(tableColumnModel);
			tableHeader.setToolTipStrings(lookupServicesTableModel.getColumnToolTips());
			m_tblLookupServices.setTableHeader(tableHeader);

			// The widths are relative proportions for the three columns the model provides, with
			// column 1 getting most of the space.
			tableColumnModel.getColumn(0).setPreferredWidth(15);
			tableColumnModel.getColumn(1).setPreferredWidth(180);
			tableColumnModel.getColumn(2).setPreferredWidth(10);

			if (lookupLocatorSettings.length > 0) {
				// Selecting the first row fires the table's selection listener, which enables Edit
				// and Remove.
				m_tblLookupServices.getSelectionModel().setSelectionInterval(0, 0);
			}

			// The watcher starts only after the table holds this item's rows, so rows it adds are
			// appended to the right model.
			startWatchingLocators(listItem);
		}
		else {
			((LookupServicesTableModel)m_tblLookupServices.getModel()).deleteAllRows();
			m_btnRemoveWorkgroup.setEnabled(false);
			m_btnAddLookup.setEnabled(false);
		}
	}

	private void stopWatchingLocators() {
		if (m_locatorWatcher != null) {
			// The interrupt ends the thread at its next sleep or wait. Clearing the field makes
			// repeated calls do nothing.
			m_locatorWatcher.interrupt();
			m_locatorWatcher = null;
		}
	}

	private void startWatchingLocators(final GroupLocatorsSettingListItem listItem) {
		stopWatchingLocators();
		// Every second the watcher reads the group's stored locator settings and collects each
		// locator not yet in the seen set, adding it to the set as well. Example: seen is {A} and
		// the store holds A and B, so B is added to the set and queued; the next poll finds
		// nothing new.
		m_locatorWatcher = new Thread(new Runnable() {
			public void run() {
				final String group = listItem.getGroupLocatorsSetting().getGroup();
				try {
					while (true) {
						Thread.sleep(1000);
						final List<LookupLocatorSetting> added = new ArrayList<LookupLocatorSetting>();
						synchronized (m_seenConfiguredLocators) {
							Set<LookupLocator> configuredLocators = m_seenConfiguredLocators.get(group);
							// A group with no seen set, for example after a commit cleared the
							// map, is seeded from its stored configured locators. Only locators
							// that appear later then count as new.
							if (configuredLocators == null) {
								configuredLocators = new HashSet<LookupLocator>(Arrays.asList(GroupLocatorsSetting.read(group).getConfiguredLocators()));
								m_seenConfiguredLocators.put(group, configuredLocators);
							}
							for (LookupLocatorSetting lookupLocatorSetting : GroupLocatorsSetting.read(group).getLocatorSettings()) {
								if (!configuredLocators.contains(lookupLocatorSetting.getLocator())) {
									configuredLocators.add(lookupLocatorSetting.getLocator());
									added.add(lookupLocatorSetting);
								}
							}
						}
						if (added.size() > 0) {
							// invokeAndWait makes the table model change only on the event thread,
							// and the watcher blocks until the rows have been appended.
							SwingUtilities.invokeAndWait(new Runnable() {
								public void run() {
									// The identity check drops the batch if the user switched
									// groups meanwhile. Those locators stay in the seen set, so
									// they are not offered again.
									if (listItem == m_currentListItem) {
										LookupServicesTableModel tableModel = (LookupServicesTableModel)m_tblLookupServices.getModel();
										for (LookupLocatorSetting addedSetting : added) {
											tableModel.addLookupLocatorSetting(addedSetting);
										}
									}
								}
							});
						}
					}
				}
				catch (InterruptedException e) {
					// An interrupt is the normal way to stop the thread, so it is logged only at
					// FINER.
					s_logger.log(Level.FINER, "Interrupted locator watcher", e);
				}
				catch (InvocationTargetException e) {
					// An exception thrown while updating the table ends this watcher after the
					// cause is logged.
					s_logger.log(Level.WARNING, "Unexpected exception on UI thread", e.getCause());
				}
			}
		});
		// A daemon thread does not keep the JVM running after the window closes.
		m_locatorWatcher.setDaemon(true);
		m_locatorWatcher.setName("Locator watcher");
		m_locatorWatcher.start();
	}

	/**
	 * This method initializes the lookup services table
	 *
	 * @return javax.swing.JTable
	 */
	private JTable getTblLookupServices() {
		if (m_tblLookupServices == null) {
			m_tblLookupServices = new JTable();
			m_tblLookupServices.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			m_tblLookupServices.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent evt) {
					// Edit and Remove are enabled only while a row is selected.
					if (!evt.getValueIsAdjusting()) {
						m_btnEditLookup.setEnabled(m_tblLookupServices.getSelectedRow() != -1);
						m_btnRemoveLookup.setEnabled(m_tblLookupServices.getSelectedRow() != -1);
					}
				}
			});
		}
		return m_tblLookupServices;
	}

	/**
	 * This method initializes the add workgroup button
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getBtnAddWorkgroup() {
		if (m_btnAddWorkgroup == null) {
			m_btnAddWorkgroup = new JButton();
			m_btnAddWorkgroup.setMnemonic(KeyEvent.VK_A);
			m_btnAddWorkgroup.setText(Messages.getString("LookupPanel.AddWorkgroup.Text"));
			m_btnAddWorkgroup.setToolTipText(Messages.getString("LookupPanel.AddWorkgroup.Tooltip"));
			m_btnAddWorkgroup.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					handleAddWorkgroup();
				}
			});
		}
		return m_btnAddWorkgroup;
	}

	protected void handleAddWorkgroup() {
		String workgroup = JOptionPane.showInputDialog(
			this,
			Messages.getString("LookupPanel.AddWorkgroupDialog.Message"),
			Messages.getString("LookupPanel.AddWorkgroupDialog.Title"),
			JOptionPane.PLAIN_MESSAGE);
		// A null result means the dialog was cancelled. Any other text, even for a group that
		// already exists, sets the changed flag.
		if (workgroup != null) {
			m_fIsChanged = true;
			SortedListModel model = (SortedListModel)m_workgroupsList.getModel();
			GroupLocatorsSetting groupLocatorsSetting = GroupLocatorsSetting.makeInstance(workgroup, null);
			GroupLocatorsSettingListItem item = new GroupLocatorsSettingListItem(groupLocatorsSetting);
			// contains relies on the item's name-only equality, so this catches a duplicate group
			// name.
			if (model.contains(item)) {
				JOptionPane.showMessageDialog(
					this,
					Messages.getString("LookupPanel.DuplicateWorkgroupError"),
					Messages.getString("LookupPanel.DuplicateWorkgroupDialog.Title"),
					JOptionPane.WARNING_MESSAGE);
			}
			else {
				// Clearing the selection first fires the listener, which saves the current group's
				// table and empties it. Selecting the new item afterwards loads its locators.
				m_workgroupsList.clearSelection();
				model.addElement(item);
				m_workgroupsList.setSelectedValue(item, true);
				m_btnRemoveWorkgroup.setEnabled(true);

				// Seeding the seen set with the new group's configured locators means the watcher
				// reports only locators that are stored later.
				Set<LookupLocator> configuredLocators = new HashSet<LookupLocator>(Arrays.asList(groupLocatorsSetting.getConfiguredLocators()));
				synchronized (m_seenConfiguredLocators) {
					m_seenConfiguredLocators.put(workgroup, configuredLocators);
				}
			}
		}
	}

	/**
	 * This method initializes the remove workgroup button
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getBtnRemoveWorkgroup() {
		if (m_btnRemoveWorkgroup == null) {
			m_btnRemoveWorkgroup = new JButton();
			m_btnRemoveWorkgroup.setMnemonic(KeyEvent.VK_R);
			m_btnRemoveWorkgroup.setText(Messages.getString("LookupPanel.RemoveWorkgroup.Text"));
			m_btnRemoveWorkgroup.setToolTipText(Messages.getString("LookupPanel.RemoveWorkgroup.Tooltip"));
			m_btnRemoveWorkgroup.setEnabled(false);
			m_btnRemoveWorkgroup.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					handleRemoveWorkgroup();
				}
			});
		}
		return m_btnRemoveWorkgroup;
	}

	protected void handleRemoveWorkgroup() {
		int selectedIndex = m_workgroupsList.getSelectedIndex();
		if (selectedIndex != -1) {
			m_fIsChanged = true;

			// Clearing the selection saves the table into the group being removed and leaves no
			// current group before the element is taken out. The removal reaches the store only at
			// commit.
			m_workgroupsList.clearSelection();

			SortedListModel model = ((SortedListModel)m_workgroupsList.getModel());
			model.removeElement(model.getElementAt(selectedIndex));

			int size = model.getSize();
			if (size > 0) {
				// Keeps the same position, or moves to the new last item. Example: removing index
				// 2 of 3 leaves 2 items, so index min(2, 1) = 1 is selected.
				m_workgroupsList.setSelectedIndex(Math.min(selectedIndex, size - 1));
			}
		}
	}

	/**
	 * This method initializes the add lookup service button
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getBtnAddLookup() {
		if (m_btnAddLookup == null) {
			m_btnAddLookup = new JButton();
			m_btnAddLookup.setMnemonic(KeyEvent.VK_D);
			m_btnAddLookup.setText(Messages.getString("LookupPanel.AddLookup.Text"));
			m_btnAddLookup.setToolTipText(Messages.getString("LookupPanel.AddLookup.Tooltip"));
			m_btnAddLookup.setEnabled(false);
			m_btnAddLookup.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					handleAddLookupService();
				}
			});
		}
		return m_btnAddLookup;
	}

	protected void handleAddLookupService() {
		Frame frame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, this);
		LookupServiceDialog lookupServiceDialog = new LookupServiceDialog(frame);
		lookupServiceDialog.setLocationRelativeTo(this);
		// The dialog's results are read after setVisible returns. The host name is lowercased
		// before the locator is built.
		lookupServiceDialog.setVisible(true);
		if (!lookupServiceDialog.isCancelled()) {
			((LookupServicesTableModel)m_tblLookupServices.getModel()).addLookupLocatorSetting(LookupLocatorSetting.makeInstance(
				LookupLocatorFactory.createLocator(lookupServiceDialog.getHostname().toLowerCase(), lookupServiceDialog.getPort()),
				lookupServiceDialog.isExpected()));
			m_fIsChanged = true;
		}
	}

	/**
	 * This method initializes the remove lookup service button
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getBtnRemoveLookup() {
		if (m_btnRemoveLookup == null) {
			m_btnRemoveLookup = new JButton();
			m_btnRemoveLookup.setText(Messages.getString("LookupPanel.RemoveLookup.Text"));
			m_btnRemoveLookup.setToolTipText(Messages.getString("LookupPanel.RemoveLookup.Tooltip"));
			m_btnRemoveLookup.setMnemonic(KeyEvent.VK_M);
			m_btnRemoveLookup.setEnabled(false);
			m_btnRemoveLookup.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					handleRemoveLookupService();
				}
			});
		}
		return m_btnRemoveLookup;
	}

	protected void handleRemoveLookupService() {
		LookupServicesTableModel tableModel = (LookupServicesTableModel)m_tblLookupServices.getModel();
		// The table allows single selection, so at most one row is removed. The changed flag is
		// set even when no row was selected.
		int[] selectedRows = m_tblLookupServices.getSelectedRows();
		if (selectedRows.length > 0) {
			tableModel.deleteRows(selectedRows);

			// leave a valid selection
			int nRows = tableModel.getRowCount();
			if (nRows > 0) {
				int firstRemovedRow = 0;
				// Selects the row just above the removed one, or row 0. Example: rows 0 to 3 with
				// row 2 removed leave 3 rows, and row 1 is selected; removing row 0 selects the
				// new row 0.
				if (selectedRows[0] > 0 && selectedRows[0] <= nRows) {
					firstRemovedRow = selectedRows[0] - 1;
				}
				m_tblLookupServices.getSelectionModel().setSelectionInterval(firstRemovedRow, firstRemovedRow);
			}
		}
		m_fIsChanged = true;
	}

	/**
	 * This method initializes the edit lookup service button
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getBtnEditLookup() {
		if (m_btnEditLookup == null) {
			m_btnEditLookup = new JButton();
			m_btnEditLookup.setEnabled(false);
			m_btnEditLookup.setMnemonic(KeyEvent.VK_E);
			m_btnEditLookup.setText(Messages.getString("LookupPanel.EditLookup.Text"));
			m_btnEditLookup.setToolTipText(Messages.getString("LookupPanel.EditLookup.Tooltip"));
			m_btnEditLookup.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					handleEditLookupService();
				}
			});
		}
		return m_btnEditLookup;
	}

	protected void handleEditLookupService() {
		LookupServicesTableModel tableModel = (LookupServicesTableModel)m_tblLookupServices.getModel();
		int selectedRow = m_tblLookupServices.getSelectedRow();
		if (selectedRow != -1) {
			// Edit the currently-selected configured locator
			LookupLocatorSetting lookupLocatorSetting = tableModel.getLookupLocatorSettingAtRow(selectedRow);
			LookupLocator lookupLocator = lookupLocatorSetting.getLocator();
			Frame frame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, LookupPanel.this);
			// The dialog opens with the row's current host, port and expected flag. If it is
			// confirmed, the row is replaced in place, so its position in the table does not
			// change.
			LookupServiceDialog lookupServiceDialog = new LookupServiceDialog(
				frame,
				lookupLocator.getHost(),
				lookupLocator.getPort(),
				lookupLocatorSetting.isExpected());
			lookupServiceDialog.setLocationRelativeTo(this);
			lookupServiceDialog.setVisible(true);

			if (!lookupServiceDialog.isCancelled()) {
				tableModel.updateLookupLocatorSetting(
					selectedRow,
					LookupLocatorSetting.makeInstance(
						LookupLocatorFactory.createLocator(lookupServiceDialog.getHostname().toLowerCase(), lookupServiceDialog.getPort()),
						lookupServiceDialog.isExpected()));
				m_fIsChanged = true;
			}
		}
	}
}
