/*
 * Builds Swing font resources from a preference list of font family names, a main size and a
 * smaller sub size. Each getter calls initFonts on first use, which picks one family and fills all
 * six font fields at once. The initialized flag stops later calls from scanning the installed
 * fonts again. Menu and window title fonts are bold, the sub text font uses subSize, and the rest
 * are plain at size.
 */
package com.incors.plaf.alloy.themes;

import com.incors.plaf.alloy.AlloyFontTheme;
import com.incors.plaf.alloy.AlloyUtils;

import java.awt.Font;
import java.awt.GraphicsEnvironment;

import javax.swing.plaf.FontUIResource;

/*
---------------------------------------------------------------------------
Custom font theme
---------------------------------------------------------------------------
*/
public class CustomFontTheme implements AlloyFontTheme {
  public static boolean flag=false;
    private String[] fontNames;
    private int size,subSize;

    private FontUIResource controlTextFont, systemTextFont, menuTextFont, userTextFont, windowTitleFont, subTextFont;
    private boolean initialized=false;

    /**
     * The array is kept as given and is only read when the first font is requested; the static
     * flag decides whether construction increments AlloyUtils.counter.
     */
    public CustomFontTheme(String[] fontNames, int size, int subSize) {
        this.fontNames=fontNames;
        this.size=size;
        this.subSize=subSize;
        if (flag)
          AlloyUtils.counter++;
    }

	/**
	 * Names are tried in array order, and the first one that matches an installed family ignoring
	 * case wins with the installed spelling. For example, {"ARIAL","Tahoma"} with "Arial"
	 * installed yields "Arial". An empty array or no match falls back to Dialog.
	 */
	private void initFonts() {
      String[] availableFontNames=GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
      String fontName=null;
      for (int i=0; i<fontNames.length; i++) {
        for (int ii=0; ii<availableFontNames.length; ii++) {
          if (availableFontNames[ii].equalsIgnoreCase(fontNames[i])) {
            fontName=availableFontNames[ii];
            break;
          }
        }
        if (fontName!=null)
          break;
      }

      if (fontName==null)
        fontName = "Dialog";

      controlTextFont = new FontUIResource(new Font(fontName, Font.PLAIN, size));
      systemTextFont = new FontUIResource(new Font(fontName, Font.PLAIN, size));
      menuTextFont = new FontUIResource(new Font(fontName, Font.BOLD, size));
      userTextFont = new FontUIResource(new Font(fontName, Font.PLAIN, size));
      windowTitleFont = new FontUIResource(new Font(fontName, Font.BOLD, size));
      subTextFont = new FontUIResource(new Font(fontName, Font.PLAIN, subSize));

      // Set only after all six fields are assigned, so once this is true no getter returns an
      // unassigned font.
      initialized=true;
    }

	public FontUIResource getControlTextFont() {
      if (!initialized)
        initFonts();

      return controlTextFont;
    }

	public FontUIResource getSystemTextFont() {
      if (!initialized)
        initFonts();

      return systemTextFont;
    }

	public FontUIResource getUserTextFont() {
      if (!initialized)
        initFonts();

      return userTextFont;
    }

    public FontUIResource getMenuTextFont() {
      if (!initialized)
        initFonts();

      return menuTextFont;
    }

	public FontUIResource getWindowTitleFont() {
      if (!initialized)
        initFonts();

      return windowTitleFont;
    }

    public FontUIResource getSubTextFont() {
      if (!initialized)
        initFonts();

      return subTextFont;
    }
}
