/*
 * Shows the services held in a Jini LookupCache as a sortable Swing table with one row per service
 * and columns for name, service ID, host, interfaces and codebase. The model registers a discovery
 * listener on the cache; the cache's notifications only go onto a shared queue, and a single task
 * on the event-dispatch thread later drains that queue into the model's row list. After a batch
 * changes the list, the table fires one data-changed event and selects the same service again.
 * Rows are keyed by service ID, and a TableSorter sits between the model and the view, so row
 * numbers must be mapped between view and model.
 */
package com.dratetro.workgroup.framework.ui.remoting;

import com.dratetro.workgroup.framework.util.CollectionsHelper;
import com.dratetro.workgroup.remoting.entry.HostName;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.awt.Component;
import java.net.URL;
import java.net.URLClassLoader;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.LookupCache;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;
import net.jini.lookup.entry.Name;

class LookupCacheTable extends JTable {
	private final static long serialVersionUID = 1L;

	private static final Logger s_logger = Logger.getLogger(LookupCacheTable.class.getPackage().getName());

	/**
	 * Subclassed only so that the protected createDefaultRenderer of JTableHeader can be called
	 * from initializeTable to make a separate renderer for each column.
	 */
	private static class TableHeader extends JTableHeader {
		private final static long serialVersionUID = 1L;

		TableHeader(final TableColumnModel columnModel) {
			super(columnModel);
		}

		@Override
		public TableCellRenderer createDefaultRenderer() {
			return super.createDefaultRenderer();
		}
	}

	private static class Column {
		private final String m_name;
		private final String m_toolTip;

		public Column(final String name, final String toolTip) {
			m_name = name;
			m_toolTip = toolTip;
		}

		public String getName() {
			return m_name;
		}

		public String getToolTip() {
			return m_toolTip;
		}
	}

	/**
	 * The position of each entry must match the COL_ constants below, because getValueAt selects
	 * the cell content by column index.
	 */
	private static final Column[] COLUMNS = {
			new Column(Messages.getString("LookupCacheTable.Column.Name.Header"), Messages.getString("LookupCacheTable.Column.Name.Header.ToolTip")),
			new Column(Messages.getString("LookupCacheTable.Column.ServiceID.Header"), Messages.getString("LookupCacheTable.Column.ServiceID.Header.ToolTip")),
			new Column(Messages.getString("LookupCacheTable.Column.Host.Header"), Messages.getString("LookupCacheTable.Column.Host.Header.ToolTip")),
			new Column(Messages.getString("LookupCacheTable.Column.Interfaces.Header"), Messages.getString("LookupCacheTable.Column.Interfaces.Header.ToolTip")),
			new Column(Messages.getString("LookupCacheTable.Column.Codebase.Header"), Messages.getString("LookupCacheTable.Column.Codebase.Header.ToolTip")) };

	private static final int COL_NAME = 0;
	private static final int COL_SVC_ID = 1;
	private static final int COL_HOST = 2;
	private static final int COL_INTERFACES = 3;
	private static final int COL_CODEBASE = 4;

	/**
	 * Wraps a ServiceItem so that list lookups (indexOf, remove) match by service ID alone. An
	 * item whose attributes changed therefore still finds its existing row.
	 */
	private static final class Svc {
		private final ServiceItem m_item;

		public Svc(@NonNull ServiceItem item) {
			m_item = item;
		}

		@NonNull
		public ServiceItem getItem() {
			return m_item;
		}

		@Override
		public int hashCode() {
			return m_item.serviceID.hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (null == obj) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			final Svc other = (Svc) obj;
			return m_item.serviceID.equals(other.m_item.serviceID);
		}
	}

	@edu.umd.cs.findbugs.annotations.SuppressWarnings("SE_BAD_FIELD_STORE")
	private final class InternalTableModel extends AbstractTableModel {
		private final static long serialVersionUID = 1L;

		private InternalTableModel(final LookupCache lookupCache) {
			m_lookupCache = lookupCache;
			m_svcDiscListener = new InternalServiceDiscoveryListener();
			m_lookupCache.addListener(m_svcDiscListener);
		}

		/**
		 * Only unregisters the listener. Events that are already queued can still be applied
		 * afterwards.
		 */
		private void dispose() {
			m_lookupCache.removeListener(m_svcDiscListener);
		}

		@Override
		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(final int column) {
			return COLUMNS[column].getName();
		}

		@Override
		public int getRowCount() {
			return m_listSvcItems.size();
		}

		@Override
		public Object getValueAt(final int row, final int column) {
			Object value = null;

			// A row outside the list, which can happen while the view is being refreshed, gives an
			// empty cell instead of an exception.
			final ServiceItem item = getServiceItemAt(row);
			if (null == item) {
				return null;
			}

			switch (column) {
			case COL_NAME:
				// Only the first Name entry is shown when the service carries several, and the
				// cell stays null when it carries none.
				Collection<?> nameEntries = CollectionsHelper.findInstancesOf(Arrays.asList(item.attributeSets), Name.class);
				if (0 < nameEntries.size()) {
					value = ((Name) nameEntries.toArray()[0]).name;
				}
				break;

			case COL_SVC_ID:
				value = item.serviceID;
				break;

			case COL_HOST:
				Collection<?> hostEntries = CollectionsHelper.findInstancesOf(Arrays.asList(item.attributeSets), HostName.class);
				if (0 < hostEntries.size()) {
					value = ((HostName) hostEntries.toArray()[0]).m_hostName;
				}
				break;

			case COL_INTERFACES:
				final Object svc = item.service;
				if (null != svc) {
					// getInterfaces returns only the interfaces that the proxy's own class
					// declares directly. Remote is skipped, and the others are shortened to their
					// simple names, so com.a.Foo and com.b.Bar give "Foo", then the separator,
					// then "Bar".
					final Class<?>[] interfaces = svc.getClass().getInterfaces();
					final StringBuilder sb = new StringBuilder();
					for (int i = 0; i < interfaces.length; i++) {
						if (interfaces[i].equals(Remote.class)) {
							continue;
						}
						if (0 < sb.length()) {
							sb.append(Messages.getString("LookupCacheTable.Column.Interfaces.Separator"));
						}
						final String classname = interfaces[i].getName();
						sb.append(classname.substring(classname.lastIndexOf('.') + 1));
					}
					value = sb.toString();
				}
				break;

			case COL_CODEBASE:
				if (null != item.service) {
					final ClassLoader cl = item.service.getClass().getClassLoader();
					// A proxy whose class loader is not a URLClassLoader leaves the cell null, not
					// empty.
					if (cl instanceof URLClassLoader) {
						final URLClassLoader ucl = (URLClassLoader) cl;
						final URL[] urls = ucl.getURLs();
						final StringBuffer codebase = new StringBuffer();
						for (final URL url : urls) {
							// Local file URLs are left out, so only downloadable codebase entries
							// are listed, joined by the separator.
							if ("file".equals(url.getProtocol())) {
								continue;
							}
							if (0 < codebase.length()) {
								codebase.append(Messages.getString("LookupCacheTable.Column.Codebase.Separator"));
							}
							codebase.append(url.toExternalForm());
						}
						value = codebase.toString();
					}
				}
				break;
			}

			return value;
		}

		@CheckForNull
		private ServiceItem getServiceItemAt(final int row) {
			ServiceItem item = null;
			if (0 <= row && row < m_listSvcItems.size()) {
				final Svc svc = m_listSvcItems.get(row);
				if (null != svc) {
					item = svc.getItem();
				}
			}

			return item;
		}

		String getColumnToolTip(final int column) {
			return COLUMNS[column].getToolTip();
		}

		/**
		 * To apply previously enqueued service discovery events.
		 * <P>
		 * Note that because there may be many events in a single batch,
		 * we suppress an update to the table until all events are processed.
		 */
		private void applyEvents() {
			boolean listChanged = false;
			// The selection is read as a ServiceItem before the list changes, because
			// fireTableDataChanged clears the row selection.
			final ServiceItem servSelect = LookupCacheTable.this.getSelectedServiceItem();

			for (;;) {
				ServiceDiscoveryEvent sde = null;

				// The lock is held only to take one event at a time. Listener threads can keep
				// adding events while earlier ones are being applied.
				synchronized (m_queueSvcDiscEvents) {
					if (0 == m_queueSvcDiscEvents.size()) {
						break;
					}
					sde = m_queueSvcDiscEvents.removeFirst();
				}

				final ServiceItem item0 = sde.getPreEventServiceItem();
				final ServiceItem item1 = sde.getPostEventServiceItem();

				// A missing post-event item means the service went away, so its row is removed by
				// service ID. If no row matches, the list stays unchanged.
				if (null == item1) {
					// Service removed.
					if (null != item0) {
						final Svc svc = new Svc(item0);
						final boolean removed = m_listSvcItems.remove(svc);
						listChanged |= removed;
					}
				} else {
					// New service or updated attributes.
					int index = -1;
					final Svc svc = new Svc(item1);
					// Without a pre-event item the service is new, so the lookup is skipped and a
					// row is appended. With one, the matching row is replaced in place and keeps
					// its position.
					if (null != item0) {
						index = m_listSvcItems.indexOf(svc);
					}
					if (index < 0) {
						// Service added.
						final boolean added = m_listSvcItems.add(svc);
						listChanged |= added;
					} else {
						// Service updated.
						m_listSvcItems.set(index, svc);
						listChanged = true;
					}
				}
			}

			if (listChanged) {
				// Refresh table content.
				fireTableDataChanged();
				// Selects the same service again by its ID; the row may now sit at a different
				// index.
				selectServiceItem(servSelect);
			}
		}

		private void selectServiceItem(final ServiceItem item) {
			if (null != item) {
				final int index = m_listSvcItems.indexOf(new Svc(item));
				if (0 <= index) {
					// The selection works on view rows, so the model index is mapped through the
					// sorter.
					final int viewIndex = m_tableSorter.viewIndex(index);
					setRowSelectionInterval(viewIndex, viewIndex);
					System.out.println("select " + index + ' ' + viewIndex);
				}
			}
		}

		private LookupCache m_lookupCache;
		private ServiceDiscoveryListener m_svcDiscListener;
		private List<Svc> m_listSvcItems = new ArrayList<Svc>();
	}

	/**
	 * All three callbacks funnel into the same queue. Any Throwable is logged so that it never
	 * reaches the cache's notification thread.
	 */
	private final class InternalServiceDiscoveryListener implements ServiceDiscoveryListener {
		@Override
		public void serviceAdded(final ServiceDiscoveryEvent sde) {
			try {
				dequeueLater(sde);
			} catch (final Throwable e) {
				s_logger.log(Level.WARNING, "Exception in ServiceDiscoveryListener.serviceAdded.", e);
			}
		}

		@Override
		public void serviceRemoved(final ServiceDiscoveryEvent sde) {
			try {
				dequeueLater(sde);
			} catch (final Throwable e) {
				s_logger.log(Level.WARNING, "Exception in ServiceDiscoveryListener.serviceRemoved.", e);
			}
		}

		@Override
		public void serviceChanged(final ServiceDiscoveryEvent sde) {
			try {
				dequeueLater(sde);
			} catch (final Throwable e) {
				s_logger.log(Level.WARNING, "Exception in ServiceDiscoveryListener.serviceChanged.", e);
			}
		}

		/**
		 * To enqueue the event for delayed processing in the event-dispatch thread.
		 */
		private void dequeueLater(final ServiceDiscoveryEvent sde) {
			synchronized (m_queueSvcDiscEvents) {
				m_queueSvcDiscEvents.addLast(sde);
				// A drain task is scheduled only when the queue goes from empty to one event.
				// Later events ride along with the pending task, and applyEvents keeps draining
				// until the queue is empty, so each event is applied once.
				if (1 == m_queueSvcDiscEvents.size()) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							LookupCacheTable.this.applyEvents();
						}
					});
				}
			}
		}
	}

	private InternalTableModel m_tableModel = null;
	/**
	 * Shared between the cache's listener threads and the event-dispatch thread. Every access is
	 * synchronized on this list.
	 */
	private LinkedList<ServiceDiscoveryEvent> m_queueSvcDiscEvents = new LinkedList<ServiceDiscoveryEvent>();
	private TableSorter m_tableSorter;

	public LookupCacheTable() {
		super();
		initialize();
	}

	public LookupCacheTable(final LookupCache lookupCache) {
		super();
		// Order matters here. The sorter must be installed as the model before the header is
		// attached and initializeTable runs, so that the column model already has one column per
		// entry of COLUMNS.
		initialize();

		m_tableModel = new InternalTableModel(lookupCache);
		m_tableSorter = new TableSorter(m_tableModel);
		setModel(m_tableSorter);
		m_tableSorter.setTableHeader(getTableHeader());
		initializeTable();
	}

	/**
	 * Stops further updates from the cache. It does nothing for a table built without a cache.
	 */
	public void dispose() {
		if (null != m_tableModel) {
			m_tableModel.dispose();
		}
	}

	public ServiceItem getSelectedServiceItem() {
		try {
			if (getSelectedRow() < 0) {
				return null; // nothing selected
			}
			// The selected view row is mapped back to a model index. Any failure, such as a table
			// built without a model, yields null.
			return m_tableModel.getServiceItemAt(m_tableSorter.modelIndex(getSelectedRow()));
		} catch (Throwable e) {
			return null;
		}
	}

	private final void initialize() {
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setSize(300, 200);
	}

	private final void initializeTable() {
		// This cast relies on createDefaultTableHeader returning a TableHeader.
		final TableHeader tableHeader = (TableHeader) getTableHeader();

		for (int col = 0; col < m_tableModel.getColumnCount(); col++) {
			// Force creation of header renderer.
			final TableColumn tableColumn = getColumnModel().getColumn(col);
			// Each column gets its own renderer instance, because a shared renderer component
			// could hold only one tooltip.
			final TableCellRenderer headerRenderer = tableHeader.createDefaultRenderer();
			tableColumn.setHeaderRenderer(headerRenderer);
			final Component component = headerRenderer.getTableCellRendererComponent(this, tableColumn.getHeaderValue(), false, false, 0, 0);
			if (component instanceof JComponent) {
				final JComponent headerComponent = (JComponent) component;
				headerComponent.setToolTipText(m_tableModel.getColumnToolTip(col));
			}
		}
	}

	@Override
	protected JTableHeader createDefaultTableHeader() {
		return new TableHeader(columnModel);
	}

	/**
	 * Lets the queued Runnable reach the model through the outer table.
	 */
	private void applyEvents() {
		m_tableModel.applyEvents();
	}

}
