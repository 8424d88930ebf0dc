/*
 * Holds one process-wide application icon in a single instance created when the class loads. Any
 * code can store an icon with setIcon and read it back with getIcon, and null is accepted and
 * returned when no icon is set.
 */
package com.dratetro.workgroup.framework.ui;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import javax.swing.ImageIcon;

/**
 * A container for the application icon, available to all applications.
 */
public final class ApplicationIconRegistry
{
	private static ApplicationIconRegistry s_instance = new ApplicationIconRegistry();
	private ImageIcon m_icon = null;
	@NonNull
	public static ApplicationIconRegistry getInstance()
	{
		return s_instance;
	}
	
	private ApplicationIconRegistry()
	{
		super();
	}
	
	/**
	 * The setter and getter synchronize on the same instance, so an icon stored on one thread is
	 * seen by readers on another.
	 */
	public synchronized void setIcon(@CheckForNull ImageIcon icon)
	{
		m_icon = icon;
	}
	
	@CheckForNull
	public synchronized ImageIcon getIcon()
	{
		return m_icon;
	}
}
