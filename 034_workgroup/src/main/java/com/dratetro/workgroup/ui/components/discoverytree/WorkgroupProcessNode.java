package com.dratetro.workgroup.ui.components.discoverytree;

import net.jini.core.lookup.ServiceItem;

/**
 * This node class contains both the <code>ServiceItem</code>
 * of the process (null for system capabilities) and the string
 * representation of the process
 */
public class WorkgroupProcessNode extends WorkgroupNode {


    public WorkgroupProcessNode(ServiceItem service, String strDisplayString) {
       super(service, strDisplayString);
    }

    /**
     * @see WorkgroupNode#buildToolTipString()
     */
    @Override
	protected void buildToolTipString() {
    	//start with the short description which if present displays in bold at the top of the tool tip
    	//note that this is NOT the same as the label displayed for the service
       ServiceDetails sd = getServiceDetails();

       StringBuilder tooltip = new StringBuilder();
       tooltip.append("<html>");

       String strDescription = sd.getDescription();
       // A null or empty description still yields the non-null "<html></html>", so a node without
       // details caches an empty tool tip instead of rebuilding it.
       if (null != strDescription && 0 < strDescription.length()) {
    	   // Escaped because the "<html>" prefix makes Swing render the tool tip as HTML.
    	   tooltip.append("<b>").append(getHtmlSafeString(strDescription)).append("</b><br>");
       }

       tooltip.append("</html>");

       m_strToolTip = tooltip.toString();
    }
}
