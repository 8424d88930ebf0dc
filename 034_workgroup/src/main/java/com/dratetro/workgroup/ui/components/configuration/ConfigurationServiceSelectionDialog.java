package com.dratetro.workgroup.ui.components.configuration;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.awt.Frame;

import net.jini.core.lookup.ServiceItem;

/**
 *  Present a GUI to the user to select Configurations Services.
 *
 */
public class ConfigurationServiceSelectionDialog {
    
    /**
     * The result of the dialog has been cancelled.
     */
    public static final int RESULT_CANCEL = 0;
    /**
     * The result of the dialog has been accepted/ok'd.
     */
    public static final int RESULT_OK = 1;
    
    
    /**
     * The UI for the Dialog.
     */
    private ConfigurationServiceSelectionDialogUI m_ui = null;

    /**
     * The Service Types Configurations Services UIs must have to be selectable.
     */
    private String m_serviceType;
    
    /**
     * List of Service Configuration UIs selected. Can be null.
     */
    private ServiceItem[] m_selectedServices;
    
    
    
    /**
     * Class Constructor for the Dialog.
     * @param serviceType The Service Types Configurations Services UIs must have to be selectable.
     */
    public ConfigurationServiceSelectionDialog(String serviceType) {
        m_serviceType = serviceType;
        m_selectedServices = null;
    }

    /**
     * Class Constructor for the Dialog.
     * @param serviceType The Service Types Configurations Services UIs must have to be selectable.
     * @param initialSelection List of Configuration Services already selected. Can be null;
     */
    public ConfigurationServiceSelectionDialog(String serviceType, @CheckForNull ServiceItem[] initialSelection) {
        m_serviceType = serviceType;
        m_selectedServices = initialSelection == null ? null : initialSelection.clone();
    }
    
    /**
     * Display the dialog. Method returns once the dialog has been closed.
     * @param owner The owner the of the dialog. Can be null.
     * @return RESULT_OK if the ok has been pressed, RESULT_CANCEL otherwise
     */
    public int doDialog(Frame owner) {
        m_ui = new ConfigurationServiceSelectionDialogUI(owner, m_serviceType, m_selectedServices);
        
        // note: this is a modal dialog, so when setVisible(true) returns, the user will have closed
        // the dialog with one of the buttons.
        m_ui.setVisible(true);
        return m_ui.getResult();
    }

    /**
     * Get the list of Configuration Services selected.
     * Must only be called after doDialog.
     * @return the list of Configuration Services selected by user.
     */
    @NonNull
    public ServiceItem[] getSelectedConfigurationServices() {
        return m_ui.getSelectedConfigurationServices();
    }
    
    /**
     * Set the list of selected items.
     * @param items List of Configuration Services already selected. Cannot be null.
     */
    public void setSelectedConfigurationServices(@NonNull ServiceItem[] items) {
        m_selectedServices = items.clone();
    }

}
