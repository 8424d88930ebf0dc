// Stand-in for com.incors.plaf.alloy.AlloyIconFactory of the commercial Alloy look-and-feel library (not served):
// loads the library's images, named relative to this package.
package com.incors.plaf.alloy;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class AlloyIconFactory {
  public static Icon getIcon( String name ) {
    return getImageIcon( name );
  }

  public static ImageIcon getImageIcon( String name ) {
    return new ImageIcon( AlloyIconFactory.class.getResource( name ) );
  }
}
