package com.incors.plaf.alloy;

import java.awt.Component;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.plaf.UIResource;

import com.incors.plaf.PlafUtils;

/**
 * An 18x18 icon for a collapsed tree node, with a mirrored image for right-to-left components.
 */
class TreeCollapsedIcon implements Icon, Serializable, UIResource {
  private Icon collapsedIcon;
  private Icon collapsedIconR2L;
  private final static int ICON_SIZE = 18;
  private final static int ICON_SIZE_ALT = 18;
  private boolean loaded = false;

  /**
   * Creates an <code>Icon</code> for a collapsed tree node.
   */
  private TreeCollapsedIcon() {
  }

  /**
   * Loads both images. The loaded flag is set by paintIcon after this returns.
   */
  private synchronized void loadIcons() {
    if( loaded ) return;
    collapsedIcon = AlloyIconFactory.getIcon( "icons/TreeCollapsed.png" );
    collapsedIconR2L = AlloyIconFactory.getIcon( "icons/TreeCollapsedR2L.png" );
  }

  /**
   * Draw the icon at the specified location.  Icon implementations
   * may use the Component argument to get properties useful for
   * painting, e.g. the foreground or background color.
   */
  public void paintIcon( Component c, Graphics g, int x, int y ) {
    // Nothing is loaded until the icon first meets the clip.
    if( !g.hitClip( x, y, ICON_SIZE, ICON_SIZE ) )
      return;

    if( !loaded ) {
      loadIcons();
      loaded = true;
    }

    // Left-to-right components get collapsedIcon. With flag 0 it stops there; otherwise the
    // mirrored image is painted over it.
    if( PlafUtils.isLeftToRight( c ) ) {
      collapsedIcon.paintIcon( c, g, x, y );
      if( AlloyFlags.flag == 0 )
        return;
    }
    collapsedIconR2L.paintIcon( c, g, x, y );
  }

  /**
   * Returns the icon's width.
   *
   * @return an int specifying the fixed width of the icon.
   */
  public int getIconWidth() {
    return ICON_SIZE;
  }

  /**
   * Returns the icon's height.
   *
   * @return an int specifying the fixed height of the icon.
   */
  public int getIconHeight() {
    return ICON_SIZE;
  }

}
