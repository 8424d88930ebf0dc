package com.dratetro.workgroup.framework.ui;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * <p>
 * Provides factory methods for creating alert dialogs.
 * </p>
 * <p>
 * String messages and instances of {@link ErrorPane.Options} are displayed inside an {@link ErrorPane}, 
 * which makes the dialog resizable.
 * </p>
 * 
 */
public class AlertFactory
{
	/**
	 * Static factory only; no instances.
	 */
	private AlertFactory() { super(); }

	/**
	 * Displays an alert with a specified message and an optional exception, shown in an {@link ErrorPane}.
	 *
	 *@param parentComponent   Parent component.
	 *@param message           A short message to display.
	 *@param exception         A problem that occurred (may be null).  This detail & stack trace are 
	 *                         only visible when the support information button is clicked. 
	 *@param title             Dialog box title.
	 *@param optionType        Option type - for example, JOptionPane.OK_CANCEL_OPTION.
	 *@param messageType       Message type - for example, ERROR_MESSAGE.
	 *
	 *@return An int value indicating the option selected by the user, or -1.
	 * 
	 */
	public static int showConfirmDialog(Component parentComponent, String message, Throwable exception, 
			String title, int optionType, int messageType)
	{
		return showConfirmDialog(parentComponent, new ErrorPane.Options(message, exception), title, optionType, messageType);
	}
	
	/**
	 * Displays an alert with a specified message. 
	 *@param parentComponent   Parent component.
	 *@param message           A message to display: can be a String or an instance 
	 *                         of {@link ErrorPane.Options}. 
	 *@param title             Dialog box title.
	 *@param optionType        Option type - for example, JOptionPane.OK_CANCEL_OPTION.
	 *@param messageType       Message type - for example, ERROR_MESSAGE.
	 *
	 *@return An int value indicating the option selected by the user, or -1.
	 * 
	 */
	public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType, int messageType)
	{
		// Must run before the JOptionPane is built and before the instanceof test below, which
		// relies on Strings and Options already being wrapped in an ErrorPane.
		message = enhanceMessage(message);
		
		JOptionPane optionPane = new JOptionPane(message, messageType, optionType);
		JDialog dialog = optionPane.createDialog(parentComponent, title);
		
		// Only ErrorPane content gets a resizable dialog. Any other message object keeps
		// JOptionPane's fixed size.
		if (message instanceof ErrorPane) {
			dialog.setResizable(true);
		}

		dialog.setVisible(true); // <- blocks!
		
		// -1 is returned whenever getValue is not an Integer, for example when the dialog is
		// closed without pressing a button.
		int result = -1;
		Object val = optionPane.getValue();
		if (val instanceof Integer) {
			result = ((Integer) val);
		}
		return result;
	}

	/**
	 * Displays an alert with a specified message and an optional exception, shown in an {@link ErrorPane}.
	 *
	 *@param parentComponent   Parent component.
	 *@param message           A short message to display.
	 *@param exception         A problem that occurred (may be null).  This detail & stack trace are 
	 *                         only visible when the support information button is clicked. 
	 *@param title             Dialog box title.
	 *@param messageType       Message type - for example, ERROR_MESSAGE.
	 *
	 */
	public static void showMessageDialog(Component parentComponent, String message, Throwable exception,
			String title, int messageType)
	{
		showMessageDialog(parentComponent, new ErrorPane.Options(message,  exception), title, messageType, null);
	}
	
	/**
	 * Displays an alert with a specified message. 
	 *@param parentComponent   Parent component.
	 *@param message           A message to display: can be a String or an instance 
	 *                         of {@link ErrorPane.Options}. 
	 *@param title             Dialog box title.
	 *@param messageType       Message type - for example, ERROR_MESSAGE.
	 *@param icon              Icon to display.
	 *  
	 */
	public static void showMessageDialog(Component parentComponent, Object message, String title, int messageType, Icon icon)
	{
		message = enhanceMessage(message);
		
		// DEFAULT_OPTION gives a single OK button. A null icon lets JOptionPane pick the icon for
		// messageType.
		JOptionPane optionPane = new JOptionPane(message, messageType, JOptionPane.DEFAULT_OPTION, icon);
		JDialog dialog = optionPane.createDialog(parentComponent, title);
		if (message instanceof ErrorPane) {
			dialog.setResizable(true);
		}
		dialog.setVisible(true); // <- blocks!
	}

	/**
	 * Strings and ErrorPane.Options become an ErrorPane. Any other object, including null, is
	 * passed through unchanged.
	 */
	private static Object enhanceMessage(Object msg)
	{
		if (msg instanceof String) {
			ErrorPane.Options moreInfo = new ErrorPane.Options((String) msg);
			msg = new ErrorPane(moreInfo);
		}
		else if (msg instanceof ErrorPane.Options) { 
			msg = new ErrorPane((ErrorPane.Options) msg);
		}
		
		return msg;
	}
}
