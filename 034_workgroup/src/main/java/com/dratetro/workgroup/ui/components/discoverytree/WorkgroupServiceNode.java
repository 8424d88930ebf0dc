package com.dratetro.workgroup.ui.components.discoverytree;

import net.jini.core.lookup.ServiceItem;

/**
 * This node class contains both the <code>ServiceItem</code>
 * of the service and the string representation of the service
  */
public class WorkgroupServiceNode extends WorkgroupNode {
    public WorkgroupServiceNode(ServiceItem service, String strDisplayString) {
        super(service, strDisplayString);
    }

    /**
     * @see WorkgroupNode#buildToolTipString()
     */
    @Override
	protected void buildToolTipString() {
    	//first obtain the details
       ServiceDetails sd = getServiceDetails();
       
       StringBuilder tooltip = new StringBuilder();
       tooltip.append("<html>");

       //start with the short description which if present displays in bold at the top of the tool tip
       String strDescription = sd.getDescription();
       if (null != strDescription && 0 < strDescription.length()) {
    	   tooltip.append("<b>").append(getHtmlSafeString(strDescription)).append("</b><br>");
       }

       //next is the build version (if present)
       String strVersion = sd.getVersion();
       // The version follows the description's "<br>"; with no description it stands alone. If
       // both are missing the result is "<html></html>".
       if (null != strVersion && 0 < strVersion.length()) {
    	   // Escaped because the "<html>" prefix makes Swing render the text as HTML.
    	   tooltip.append("Version: ").append(getHtmlSafeString(strVersion));
       }
       
       tooltip.append("</html>");

       m_strToolTip = tooltip.toString();
    }
}
