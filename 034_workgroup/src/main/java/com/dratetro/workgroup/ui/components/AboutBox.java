package com.dratetro.workgroup.ui.components;

import com.dratetro.workgroup.remoting.entry.ProductInfo;
import com.dratetro.workgroup.remoting.entry.SimpleProductType;
import com.dratetro.workgroup.setup.WorkgroupProcessSetup;
import com.dratetro.workgroup.ui.components.resources.UIComponentsResources;
import com.dratetro.workgroup.util.Resources;

import java.util.Locale;
import java.util.logging.Logger;

import javax.swing.Icon;

import net.jini.core.entry.Entry;

/**
 * Class for displaying an About box.
 * Used by applications to display information about themselves.
 *
 */
public class AboutBox
{
    /**
     * Logger for this class
     */
    private static final Logger s_logger = Logger.getLogger(AboutBox.class.getPackage().getName());

    //
    // Member variables
    //

    /**
     * The frame to use as a parent for the modal about box.
     */
    private java.awt.Frame m_frmParent;

    /**
     * Customer graphic (optional)
     */
    private Icon m_iconImage;

    /**
     * The company name (optional)
     */
    private String m_strCompanyName = "Example Corp.";

    /**
     * The name of the product (optional)
     */
    private String m_strProductName;

    /**
     * The version of the product (optional)
     */
    private String m_strVersion;

    /**
     * The build of the product (optional)
     */
    private String m_strBuild;

    /**
     * Product copyright info (optional)
     */
    private String m_strCopyright;

    /**
     * Third party information (optional)
     */
    private String m_strThirdPartyCopyright;

    //
    // Constructors
    //

    /**
     * Constructor.
     *
     * @param frmParent the frame to use as the 'parent'
     */
    public AboutBox(java.awt.Frame frmParent)
    {
        // The defaults are loaded as soon as the box is built, so any setter called afterwards
        // overrides the installed product values.
        m_frmParent = frmParent;
        initDialog();
    }

    //
    // Public methods
    //

    /**
     * Set the company name.
     *
     * @param strCompanyName the company name
     */
    public void setCompanyName(String strCompanyName)
    {
        m_strCompanyName = strCompanyName;
    }

    /**
     * Set the product name. If this is not set, the name retreived from ProductInfo is used.
     *
     * @param strProductName the product name
     */
    public void setProductName(String strProductName)
    {
        m_strProductName = strProductName;
    }

    /**
     * Set the product version
     *
     * @param strVersion the version
     */
    public void setProductVersion(String strVersion)
    {
        m_strVersion = strVersion;
    }

    /**
     * Set the product build
     *
     * @param strBuild the build
     */
    public void setProductBuild(String strBuild)
    {
        m_strBuild = strBuild;
    }

    /**
     * Set the Copyright text
     *
     * @param strCopyright the product copyright
     */
    public void setCopyright(String strCopyright)
    {
        m_strCopyright = strCopyright;
    }

    /**
     * Set the Third Party Copyright text
     *
     * @param strThirdPartyCopyright the third party copyright
     */
    public void setThirdPartyCopyright(String strThirdPartyCopyright)
    {
        m_strThirdPartyCopyright = strThirdPartyCopyright;
    }

    /**
     * Set the Image to use.
     *
     * @param iconImage desired icon
     */
    public void setImage(Icon iconImage)
    {
        m_iconImage = iconImage;
    }

    /**
     * Fetches the necessary default values from the resource classes and
     * the services manager.
     */
    private void initDialog()
    {
        // setup defaults from UI resources
        m_strThirdPartyCopyright =
            UIComponentsResources.getInstance().getString("AboutBox.Label.Copyright.ThirdParty.Text");

        // get the installed product info and entries
        final ProductInfo prodInfo = WorkgroupProcessSetup.getInstance().getProductInfo();
        // Without product info the version and build stay null, and doDialog leaves those lines
        // out.
        if (prodInfo != null)
        {
            m_strVersion = prodInfo.m_version;
            m_strBuild = prodInfo.m_build;
        }

        final Entry[] attribs = WorkgroupProcessSetup.getInstance().getRemotingSetup().getProductEntries();

        for (int i = 0; i < attribs.length; i++)
        {
            if (attribs[i] instanceof SimpleProductType)
            {
                SimpleProductType spt = (SimpleProductType) attribs[i];
                // Only an entry whose locale equals the default locale is used. When several
                // match, the last one in the array wins.
                if (spt.getLocale().equals(Locale.getDefault()))
                {
                    m_strProductName = spt.getDisplayName();
                }
            }
        }

        // If we didn't find the product name above, use one from ProductInfo
        if (m_strProductName == null && prodInfo != null)
        {
            // This fallback applies only when no matching product entry set a name. A name passed
            // to setProductName later still replaces it.
            m_strProductName = prodInfo.m_name;
        }
    }

    /**
     * Displays the AboutBox.
     */
    public void doDialog()
    {
        // text info assembler
        final StringBuilder info = new StringBuilder();

        // Each field is written only when non-null, so unset fields leave no empty line. The
        // company name starts non-null, so it is always shown unless it is set to null.
        if (m_strCompanyName != null)
        {
            info.append(m_strCompanyName);
            info.append('\n');
        }
        if (m_strProductName != null)
        {
            info.append(m_strProductName);
            info.append('\n');
        }
        final Resources res = UIComponentsResources.getInstance();

        if (m_strVersion != null)
        {
            info.append(res.getString("AboutBox.Label.Version.Text"));
            info.append(' ');
            info.append(m_strVersion);
            info.append('\n');
        }
        if (m_strBuild != null)
        {
            info.append(res.getString("AboutBox.Label.Build.Text"));
            info.append(' ');
            info.append(m_strBuild);
            info.append('\n');
        }
        if (m_strCopyright != null)
        {
            info.append('\n');
            info.append(m_strCopyright);
        }
        if (m_strThirdPartyCopyright != null)
        {
            info.append('\n');
            info.append(m_strThirdPartyCopyright);
        }

        s_logger.info("About to create AboutBoxUI");
        // The dialog is modal, so setVisible(true) below returns only after the dialog is closed.
        AboutBoxUI ui = new AboutBoxUI(m_frmParent, true);

        s_logger.info("About to set product name in AboutBoxUI");
        if (m_strProductName != null)
        {
            // The same resource key is used in both branches. It is formatted with the product
            // name only when a name exists.
            ui.setTitle(res.getFormattedString("AboutBox.Title", new String[]{m_strProductName}));
        }
        else
        {
            ui.setTitle(res.getString("AboutBox.Title"));
        }

        s_logger.info("About to set info in AboutBoxUI");
        ui.setInfo(info.toString());
        // Without a custom icon the image loaded by AboutBoxUI stays in place.
        if (m_iconImage != null)
        {
            s_logger.info("About to set image in AboutBoxUI");
            ui.setImage(m_iconImage);
        }
        s_logger.info("About to set visible in AboutBoxUI");
        ui.setVisible(true);
    }

    /**
     * Main
     * Used only during testing.
     *
     * @param args the command line arguments
     */
    public static void main(String[] args)
    {
    	
        AboutBox ab = new AboutBox(new javax.swing.JFrame());
        // These fields are assigned after the constructor has loaded its defaults, so they replace
        // them.
        ab.m_strCompanyName = "Example Corp.";
        ab.m_strProductName = "Demo Product Suite";
        ab.m_strVersion = "5.0.0.0";
        ab.m_strBuild = "999";
        ab.m_strCopyright = "Copyright (c) 2006, " + ab.m_strCompanyName;

        ab.doDialog();
    }
}
