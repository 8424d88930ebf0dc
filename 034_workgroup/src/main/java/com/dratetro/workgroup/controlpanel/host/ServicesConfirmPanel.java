/*
 * Asks the user to confirm an action on a set of services. It shows a statement of the action on
 * top, a scrollable table of the affected activatables in the middle and a continue prompt below,
 * all in one GridBagLayout column. Options carries the statement and the activatables, and the
 * panel reads both once during construction. The constructor's order matters: initialize creates
 * the labels and scroll pane, the Options statement then replaces the placeholder label text, and
 * only then is the table built and placed in the scroll pane.
 */
package com.dratetro.workgroup.controlpanel.host;

import com.dratetro.workgroup.activation.IActivatable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Panel to ask confirmation of a list of services.
 */
public class ServicesConfirmPanel extends JPanel
{
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // CONSTANTS
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final long serialVersionUID = 1L;

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // INNER CLASSES
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * The option to control the presentation of the panel.
     */
    public static class Options
    {
        /**
         * Text shown in the top label.
         */
        private String                    m_action;
        /**
         * Services listed in the table, stored as given without copying.
         */
        private Collection<IActivatable>  m_activatables;

        /**
         * Defaults to the localized statement and an empty collection; the panel's no-argument
         * constructor uses this.
         */
        Options()
        {
            this( Messages.getString( "ServicesConfirmPanel.Statement.Of.Action" ), //$NON-NLS-1$
                new ArrayList<IActivatable>() );
        }

        public Options( String action, Collection<IActivatable> activatables )
        {
            m_action = action;
            m_activatables = activatables;
        }

        String getAction()
        {
            return m_action;
        }

        Collection<IActivatable> getActivatables()
        {
            return m_activatables;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // MEMBER VARIABLES
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////

    // Visible widgets

    private JScrollPane                             m_scrollPaneServices  = null;
    /**
     * Gets placeholder text in initialize, then the Options statement in the constructor.
     */
    private JLabel                                  m_labelAction         = null;
    private JLabel                                  m_continueLabel       = null;

    // Control variables

    private Options                                 m_options             = null;
    /**
     * Built in initializeServicesTable from a ServicesTableModel over the Options activatables.
     */
    private ServicesTable                           m_tableServices       = null;

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTION
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Default constructor. All mandatory fields are initialized with default values.
     */
    public ServicesConfirmPanel()
    {
        this( new Options() );
    }

    public ServicesConfirmPanel( Options options )
    {
        // Must run first, because it creates m_labelAction and the scroll pane that the next steps
        // use. The assert checks this only when assertions are enabled.
        initialize();

        assert null != m_labelAction;

        m_options = options;

        m_labelAction.setText( m_options.getAction() );

        // Needs m_options to be set, since the table model reads its activatables.
        initializeServicesTable();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // PRIVATE METHODS
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Initializes the services table.
     */
    private void initializeServicesTable()
    {
        // Construct the table model

        ServicesTableModel tableModel = new ServicesTableModel( m_options.getActivatables() );

        // Create the table with that model

        m_tableServices = new ServicesTable( tableModel );

        // Sizing is requested before the table is set as the scroll pane's view.
        m_tableServices.sizeViewportReasonably();

        // Make sure it's in a scroll pane

        m_scrollPaneServices.setViewportView( m_tableServices );
    }

    /**
     * Lays out the components of this panel.
     */
    private void initialize()
    {
        m_continueLabel = new JLabel();
        m_labelAction = new JLabel();
        GridBagConstraints gridBagConstraintsActionLabel = new GridBagConstraints();
        GridBagConstraints gridBagConstraintsServicesTable = new GridBagConstraints();
        GridBagConstraints gridBagConstraintsContinueLabel = new GridBagConstraints();

        this.setLayout( new GridBagLayout() );
        this.setSize(300, 200);

        // The continue label stretches across the column width.
        gridBagConstraintsContinueLabel.fill = GridBagConstraints.HORIZONTAL;

        gridBagConstraintsServicesTable.gridx = 0;
        gridBagConstraintsServicesTable.gridy = 1;
        gridBagConstraintsServicesTable.weightx = 1.0D;
        // Only the table has weighty, so its row gets all extra height, and fill BOTH stretches
        // the table through its whole cell.
        gridBagConstraintsServicesTable.weighty = 1.0D;
        gridBagConstraintsServicesTable.fill = GridBagConstraints.BOTH;
        gridBagConstraintsServicesTable.insets = new Insets(0, 0, 0, 0);

        gridBagConstraintsActionLabel.gridx = 0;
        gridBagConstraintsActionLabel.gridy = 0;
        gridBagConstraintsActionLabel.ipadx = 0;
        gridBagConstraintsActionLabel.ipady = 0;
        gridBagConstraintsActionLabel.insets = new Insets(0, 0, 0, 0);
        // The action label sits in row 0, stretched to the column width.
        gridBagConstraintsActionLabel.fill = GridBagConstraints.HORIZONTAL;

        gridBagConstraintsContinueLabel.gridx = 0;
        gridBagConstraintsContinueLabel.gridy = 2;
        gridBagConstraintsContinueLabel.ipadx = 0;
        gridBagConstraintsContinueLabel.ipady = 0;
        gridBagConstraintsContinueLabel.insets = new Insets(0, 0, 0, 0);

        add(m_labelAction, gridBagConstraintsActionLabel);
        // Placeholder text; the constructor overwrites it with the Options statement.
        m_labelAction.setText(Messages.getString("ServicesConfirmPanel.Action"));
        // The scroll pane starts empty, and the table becomes its view in initializeServicesTable.
        add(getM_scrollPaneServices(), gridBagConstraintsServicesTable);

        m_continueLabel.setText(Messages.getString("ServicesConfirmPanel.Confirm.Continue")); //$NON-NLS-1$
        add(m_continueLabel, gridBagConstraintsContinueLabel);
    }

    /**
     * This method initializes m_scrollPaneServices
     *
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getM_scrollPaneServices()
    {
        // Created on the first call only; later calls return the same pane.
        if ( null == m_scrollPaneServices )
        {
            m_scrollPaneServices = new JScrollPane();
        }
        return m_scrollPaneServices;
    }
}
