/*
 * Paints a slider thumb as stacked PNG layers, each tinted with a color read from UIManager, at a
 * fixed size of 17x13 pixels when vertical and 13x17 when horizontal. The images are loaded and
 * tinted on the first paint call whose area hits the clip, so the UIManager colors in effect at
 * that moment stay with this instance afterwards. An enabled thumb draws background, border and
 * tip, plus a rollover layer when its slider is the rollover component. A disabled thumb draws the
 * disabled background and border.
 */
package com.incors.plaf.alloy;

import java.awt.Component;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JSlider;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;

import com.incors.plaf.alloy.image.ImageColorizer;

class SliderThumbIcon implements Icon, Serializable, UIResource {
  private final static int SHORT_SIZE = 13;
  private final static int LONG_SIZE = 17;
  private final static int LONG_SIZE_ALT = 17;
  private final static int SHORT_SIZE_ALT = 13;
  /**
   * vertical orientation - and icon with dimension 17x13 pixels is returned<br>
   * horizontal orientation - and icon with dimension 13x17 pixels is returned<br>
   */
  private final boolean vertical;
  private final boolean inverted;
  private Icon borderIcon;
  private Icon borderDisabledIcon;
  private Icon backgroundIcon;
  private Icon backgroundDisabledIcon;
  private Icon tipIcon;
  private Icon rolloverIcon;
  private boolean loaded = false;

  /**
   * Creates an <code>Icon</code> for the thumb of a slider.
   */
  public SliderThumbIcon(boolean vertical, boolean inverted) {
    this.vertical = vertical;
    this.inverted = inverted;
  }

  /**
   * Called from paintIcon, which sets loaded to true after this returns. The synchronized check
   * stops a second load once that flag is set.
   */
  private synchronized void loadIcons() {
    if( loaded ) return;
    String prefix;
    // Vertical and inverted uses the SliderV images and vertical non-inverted uses SliderVR2L, but
    // a nonzero AlloyFlags.flag switches vertical to SliderH. Horizontal thumbs use SliderH
    // whatever inverted is.
    if( vertical ) {
      if( inverted )
        prefix = "icons/SliderV";
      else
        prefix = "icons/SliderVR2L";
      if( AlloyFlags.flag != 0 )
        prefix = "icons/SliderH";
    }
    else
      prefix = "icons/SliderH";

    // Each path is prefix plus a suffix, for example "icons/SliderHBorder.png" for a horizontal
    // thumb. The casts below require every one of these to be an ImageIcon.
    borderIcon = AlloyIconFactory.getImageIcon( prefix + "Border.png" );
    borderDisabledIcon = AlloyIconFactory.getImageIcon( prefix + "BorderDisabled.png" );
    backgroundIcon = AlloyIconFactory.getImageIcon( prefix + "Background.png" );
    backgroundDisabledIcon = AlloyIconFactory.getImageIcon( prefix + "BackgroundDisabled.png" );
    tipIcon = AlloyIconFactory.getImageIcon( prefix + "Tip.png" );
    rolloverIcon = AlloyIconFactory.getImageIcon( prefix + "Rollover.png" );
    // Each raw image is replaced by a copy tinted with its own UIManager color, so the loaded
    // icons are never painted untinted.
    ImageColorizer tc = new ImageColorizer( UIManager.getColor( "Slider.thumbBorderDisabledColor" ) );
    borderDisabledIcon = new ImageIcon( tc.colorize( ( (ImageIcon) borderDisabledIcon ).getImage() ) );

    tc = new ImageColorizer( UIManager.getColor( "Slider.thumbBackgroundDisabled" ) );
    backgroundDisabledIcon = new ImageIcon( tc.colorize( ( (ImageIcon) backgroundDisabledIcon ).getImage() ) );

    tc = new ImageColorizer( UIManager.getColor( "Slider.thumbBorderColor" ) );
    borderIcon = new ImageIcon( tc.colorize( ( (ImageIcon) borderIcon ).getImage() ) );

    tc = new ImageColorizer( UIManager.getColor( "Slider.thumbBackground" ) );
    backgroundIcon = new ImageIcon( tc.colorize( ( (ImageIcon) backgroundIcon ).getImage() ) );

    tc = new ImageColorizer( UIManager.getColor( "Slider.select" ) );
    tipIcon = new ImageIcon( tc.colorize( ( (ImageIcon) tipIcon ).getImage() ) );

    tc = new ImageColorizer( UIManager.getColor( "Slider.rolloverIndicator" ) );
    rolloverIcon = new ImageIcon( tc.colorize( ( (ImageIcon) rolloverIcon ).getImage() ) );

  }

  /**
   * Draw the icon at the specified location.  Icon implementations
   * may use the Component argument to get properties useful for
   * painting, e.g. the foreground or background color.
   */
  public void paintIcon( Component c, Graphics g, int x, int y ) {
    // Uses the same width and height that getIconWidth and getIconHeight report, so an off-clip
    // thumb neither loads images nor paints.
    if( vertical ) {
      if( !g.hitClip( x, y, LONG_SIZE, SHORT_SIZE ) )
        return;
    }
    else {
      if( !g.hitClip( x, y, SHORT_SIZE, LONG_SIZE ) )
        return;
    }

    if( !loaded ) {
      loadIcons();
      loaded = true;
    }

    if( c.isEnabled() ) {
      boolean rolloverComponent = false;
      // The cast requires the component to be a JSlider. Rollover is only asked of AlloySliderUI
      // and stays false under any other UI.
      JSlider s = (JSlider) c;
      if( s.getUI() instanceof AlloySliderUI ) {
        rolloverComponent = AlloySliderUI.isRolloverComponent( c );
      }

      // The order matters: each later image is drawn over the earlier ones, so the tip and
      // rollover layers sit on top of the border and background.
      backgroundIcon.paintIcon( c, g, x, y );
      borderIcon.paintIcon( c, g, x, y );
      tipIcon.paintIcon( c, g, x, y );

      if( !rolloverComponent )
        return;
      rolloverIcon.paintIcon( c, g, x, y );
      // When AlloyFlags.flag is nonzero the enabled path falls through, and the disabled layers
      // are also painted over it.
      if( AlloyFlags.flag == 0 )
        return;
    }
    backgroundDisabledIcon.paintIcon( c, g, x, y );
    borderDisabledIcon.paintIcon( c, g, x, y );
  }

  /**
   * Returns the icon's width.
   *
   * @return an int specifying the fixed width of the icon.
   */
  public int getIconWidth() {
    if( vertical )
      return LONG_SIZE;
    else
      return SHORT_SIZE;
  }

  /**
   * Returns the icon's height.
   *
   * @return an int specifying the fixed height of the icon.
   */
  public int getIconHeight() {
    if( vertical )
      return SHORT_SIZE;
    else
      return LONG_SIZE;
  }
}
