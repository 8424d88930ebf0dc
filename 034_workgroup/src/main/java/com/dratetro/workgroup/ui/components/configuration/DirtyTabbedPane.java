package com.dratetro.workgroup.ui.components.configuration;

import com.dratetro.workgroup.configuration.ApplyActivationNotifierImpl;
import com.dratetro.workgroup.configuration.DirtyNotifierImpl;
import com.dratetro.workgroup.configuration.IApplyActivationListener;
import com.dratetro.workgroup.configuration.IApplyActivationNotifier;
import com.dratetro.workgroup.configuration.IDirtyListener;
import com.dratetro.workgroup.configuration.IDirtyNotifier;

import java.awt.Component;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JTabbedPane;

/**
 * Observes what components will emit Dirty events and registers listeners.
 * This is a cheap trick to give the illusion of there being an an array of
 * booleans
 */
public class DirtyTabbedPane extends JTabbedPane implements IDirtyNotifier,
		IDirtyListener, IApplyActivationNotifier, IApplyActivationListener {

	private static final long serialVersionUID = 1L;

	public DirtyNotifierImpl m_dirtyNotifierImpl = new DirtyNotifierImpl();

	/**
	 * The key is the component that is being observed The value for each key is
	 * the dirty state. By default this is false but if a component is added
	 * that does not implement DirtyNotifier it is set to true.
	 */
	private Map<Object, PaneBoolean> m_dirtyMap = new HashMap<Object, PaneBoolean>();

	private static final class PaneBoolean {
		private boolean m_bool;

		public PaneBoolean(boolean bool) {
			m_bool = bool;
		}

		public void setPaneBoolean(boolean bool) {
			m_bool = bool;
		}

		public boolean getPaneBoolean() {
			return m_bool;
		}
	}

	public void addDirtyListener(IDirtyListener idl) {
		m_dirtyNotifierImpl.addDirtyListener(idl);
	}

	public void removeDirtyListener(IDirtyListener idl) {
		m_dirtyNotifierImpl.removeDirtyListener(idl);
	}

	/*
	 * This method must ensure that the source key exists in the map and takes
	 * care about its value.
	 */
	public void dirty(Object source) {

		PaneBoolean previousState = m_dirtyMap.remove(source);
		if (previousState == null)
			throw new IllegalArgumentException("source parameter is invalid");

		m_dirtyMap.put(source, new PaneBoolean(true));
		m_dirtyNotifierImpl.notifyDirtyListeners();
	}

	public boolean getDirtyAggregate() {

		for (PaneBoolean pb : m_dirtyMap.values()) {
			if (pb.getPaneBoolean())
				return true; // if there is just
								// one, immdty
								// return true; no
								// need for more
		}

		return false;

	}

	@Override
	public void removeAll() {
		m_dirtyMap.clear();
		super.removeAll();
	}

	@Override
	public void addTab(String s, Component component) {
		addDirtyListener(component);
		addApplyActivationListener(component);
		super.addTab(s, component);

	}

	/**
	 * Called during the creation of a tab. If the component implements the
	 * dirty notifier it adds this object as a listener if it does not then set
	 * the dirty flag
	 * 
	 * @param component
	 */
	private void addDirtyListener(Component component) {
		if (component instanceof IDirtyNotifier) {
			m_dirtyMap.put(component, new PaneBoolean(false));
			((IDirtyNotifier) component).addDirtyListener(this);
		} else {
			m_dirtyMap.put(component, new PaneBoolean(true));
			m_dirtyNotifierImpl.notifyDirtyListeners();
		}
	}

	/**
	 * If a pane that implements IDirtyNotifier and is in a dirty state is found
	 * change it to clean
	 */
	public void resetDirty() {

		for (Iterator iterator = m_dirtyMap.keySet().iterator(); iterator
				.hasNext();) {

			Component component = (Component) iterator.next();
			PaneBoolean pb = m_dirtyMap.get(component);
			if (pb.getPaneBoolean() && component instanceof IDirtyNotifier) {
				pb.setPaneBoolean(false);
			}
		}

	}

	//
	// The folowing methods are related to Apply/Reset
	//

	public ApplyActivationNotifierImpl m_applyActivationNotifierImpl = new ApplyActivationNotifierImpl();

	private void addApplyActivationListener(Component component) {
		if (component instanceof IApplyActivationNotifier) {
			((IApplyActivationNotifier) component)
					.addApplyActivationListener(this);
		}
	}

	public void addApplyActivationListener(IApplyActivationListener iaal) {
		m_applyActivationNotifierImpl.addApplyActivationListener(iaal);
	}

	public void removeApplyActivationListener(IApplyActivationListener iaal) {
		m_applyActivationNotifierImpl.removeApplyActivationListener(iaal);
	}

	public void requestApply(Object source) {
		// for this code it does not matter it does not have
		// to use the source
		requestApply(); // fan in
	}

	public void requestApply() {
		m_applyActivationNotifierImpl.requestApply();
	}

	public void requestReset(Object source) {
		requestReset(); // fan in
	}

	public void requestReset() {
		m_applyActivationNotifierImpl.requestReset();
	}
}
