/*
 * Builds a read-only, four-line text block (company, product name, version and build) from
 * localized messages and the version and build fields of a product-info object, and pins it to the
 * top of the panel. The product-info object is created for the localized product name and the
 * HostControlPanelComponent class.
 */
package com.dratetro.workgroup.controlpanel.host;

import com.dratetro.workgroup.remoting.entry.AvidProductInfo;
import com.dratetro.workgroup.remoting.entry.AvidProductInfoFactory;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * About tab panel
 *
 * <p>
 * Provides product information text to display as the component of about tab
 * panel.
 */
final class AboutPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new about tab panel.
     */
    public AboutPanel() {
        String productName = Messages.getString("HostControlPanel.ProductName");
        AvidProductInfoFactory factory = new AvidProductInfoFactory();
        // The lookup uses the localized product name and HostControlPanelComponent's class; only
        // the m_version and m_build fields of the result are read below.
        AvidProductInfo pi = factory.create(productName,
                HostControlPanelComponent.class);
        // Lines are joined with the platform separator, giving four lines with no separator after
        // the build number.
        String lineSeparator = System.getProperty("line.separator");
        StringBuilder sb = new StringBuilder();
        sb.append(Messages.getString("AboutPanel.Company"));
        sb.append(lineSeparator);
        sb.append(Messages.getString("HostControlPanel.ProductName"));
        sb.append(lineSeparator);
        sb.append(Messages.getString("AboutPanel.Version"));
        sb.append(" ");
        sb.append(pi.m_version);
        sb.append(lineSeparator);
        sb.append(Messages.getString("AboutPanel.Build"));
        sb.append(" ");
        sb.append(pi.m_build);
        JTextArea aboutText = new JTextArea();
        aboutText.setText(sb.toString());
        // Four rows match the four appended lines.
        aboutText.setRows(4);
        aboutText.setEditable(false);
        // Non-opaque, so the panel background shows through and the text reads like a label.
        aboutText.setOpaque(false);
        aboutText.setName("AboutPanel.abouttext");
        setLayout(new BorderLayout());
        // NORTH gives the text its preferred height across the full width; the rest of the tab
        // stays empty.
        add(aboutText, BorderLayout.NORTH);
    }
}
