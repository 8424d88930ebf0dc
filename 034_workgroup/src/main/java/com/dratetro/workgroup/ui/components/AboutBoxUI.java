/*
 * A fixed-size dialog that shows an image, a read-only wrapping text area and a Close button. The
 * constructor builds and packs every component before placing the dialog, so callers fill it
 * afterwards through setInfo and setImage, which return the dialog so calls can be chained.
 * Escape, the Close button and the window's close control all end in disposing the dialog.
 */
package com.dratetro.workgroup.ui.components;

import com.dratetro.workgroup.ui.components.resources.UIComponentsResources;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * About box.
 */

public class AboutBoxUI
        extends JDialog
{
    private static final long serialVersionUID = 1L;
    /**
     * String holding information about the product.
     */
    private JTextArea m_jtaInfo;

    /**
     * Image to display in this AboutBox with the name and version of the product.
     */
    private JLabel m_jlblImage;

    /**
     * Creates new form AboutBoxUI
     *
     * @param parent The parent window for this dialog
     * @param modal  Whether the dialog is to be modal
     */

    AboutBoxUI(Frame parent,
            boolean modal)
    {
        super(parent, modal);
        initComponents();

        // This runs after initComponents because pack() there fixes the size that centring uses.
        // It also overrides the earlier screen-centred placement.
        setLocationRelativeTo(parent);
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */

    private void initComponents()
    {
        m_jlblImage = new JLabel();
        final JButton jbtnClose = new JButton();

        // Binding Escape on the root pane with this condition makes it work wherever focus sits
        // inside the dialog.
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),
                                                                          "Dialog.Close");
        getRootPane().getActionMap().put("Dialog.Close", new AbstractAction()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    // Escape clicks the button rather than closing directly, so both paths share
                    // the same listener and handleClose.
                    jbtnClose.doClick();
                }
            });

        final GridBagLayout layout = new GridBagLayout();
        getContentPane().setLayout(layout);
        // There are six minimal columns of 7 pixels and three rows. The middle row is 120 pixels
        // high and holds the text.
        layout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1, 0.1, 0.1};
        layout.columnWidths = new int[]{7, 7, 7, 7, 7, 7};
        layout.rowWeights = new double[]{0.1, 0.0, 0.1};
        layout.rowHeights = new int[]{7, 120, 7};
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setLocationRelativeTo(null);
        setResizable(false);
        // This default image comes from the classpath. setImage can replace it later.
        m_jlblImage.setIcon(new ImageIcon(AboutBoxUI.class.getResource(
                "/com/dratetro/workgroup/ui/components/resources/AboutImage.png")));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        // The image goes in row 0, spans 7 columns and keeps its natural size, anchored at the
        // top-left.
        getContentPane().add(m_jlblImage, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 7, 1,
                0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        m_jtaInfo = new JTextArea();
        // Thirty columns set the preferred width. With word wrapping on, longer lines fold instead
        // of widening the dialog.
        m_jtaInfo.setColumns(30);
        m_jtaInfo.setEditable(false);
        m_jtaInfo.setLineWrap(true);
        m_jtaInfo.setWrapStyleWord(true);
        m_jtaInfo.setMargin(new Insets(0, 5, 0, 5));
        // The look-and-feel "control" colour makes the text area blend with the dialog background.
        m_jtaInfo.setBackground(UIManager.getDefaults().getColor("control"));
        m_jtaInfo.setFont(getFont());
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();

        gridBagConstraints2.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints2.fill = GridBagConstraints.BOTH;
        gridBagConstraints2.weightx = 1.0;
        gridBagConstraints2.insets = new java.awt.Insets(10, 0, 10, 10);

        // Only the first character of the resource string is used, so that string must not be
        // empty or charAt(0) throws.
        jbtnClose.setMnemonic(UIComponentsResources.getInstance().getString(
                "AboutBox.Button.Close.Mnemonic").charAt(0));
        jbtnClose.setText(UIComponentsResources.getInstance().getString("AboutBox.Button.Close.Text"));
        jbtnClose.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    handleClose();
                }
            });
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();

        gridBagConstraints3.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints3.insets = new java.awt.Insets(10, 10, 10, 10);

        // A grid width of 0 equals REMAINDER, so the button ends row 2 and is centred there.
        getContentPane().add(jbtnClose, new GridBagConstraints(2, 2, 0, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));

        final JScrollPane jspInfo = new JScrollPane();
        jspInfo.setViewportView(m_jtaInfo);

        // The scroll pane is the only component with horizontal weight and BOTH fill, so it takes
        // spare width in row 1.
        getContentPane().add(jspInfo, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
        // Wrapping makes a horizontal bar unnecessary. Keeping the vertical bar always visible
        // stops the text width from shifting when text overflows.
        jspInfo.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jspInfo.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        // The dialog is not resizable, so the size set here is final.
        pack();
    }

    /**
     * Close the dialog
     */

    private void handleClose()
    {
        setVisible(false);
        // dispose() releases the window's native resources, matching what DISPOSE_ON_CLOSE does
        // for the title-bar close.
        dispose();
    }

    /**
     * Change the image.
     *
     * @param img The new image to display in this dialog
     * @return 'this' AboutBoxUI reference.
     */
    AboutBoxUI setImage(Icon img)
    {
        m_jlblImage.setIcon(img);
        return this;
    }

    /**
     * Sets the text information about this product.
     *
     * @param text New product information
     * @return 'this' AboutBoxUI reference.
     */
    AboutBoxUI setInfo(String text)
    {
        m_jtaInfo.setText(text);
        // After setText the caret can sit at the end of the text. Moving it to 0 scrolls the view
        // back to the first line.
        m_jtaInfo.setCaretPosition(0);

        return this;
    }

}
