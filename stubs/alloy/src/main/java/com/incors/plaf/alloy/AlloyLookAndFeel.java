// Stand-in for com.incors.plaf.alloy.AlloyLookAndFeel of the commercial Alloy look-and-feel library (not served):
// a working look and feel on Swing's Metal classes, coloured by the AlloyTheme that is set.
// Licence: this stand-in accepts no licence code as valid and knows no key. The code that callers
// pass goes to the Alloy settings ("alloy.licenseCode"); the look and feel then runs as an
// unlicensed copy and says so on the console.
package com.incors.plaf.alloy;

import java.lang.reflect.Method;

import javax.swing.UIDefaults;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class AlloyLookAndFeel extends MetalLookAndFeel {
  private static AlloyTheme theme;
  private static boolean unlicensedReported;

  /** Sets an Alloy setting in the settings store (AlloyResources). */
  public static void setProperty( String key, String value ) {
    try {
      Method m = Class.forName( "com.incors.plaf.alloy.AlloyResources" ).getMethod( "setProperty", String.class, String.class );
      m.invoke( null, key, value );
    }
    catch( ReflectiveOperationException e ) {
      throw new IllegalStateException( "Alloy settings store missing", e );
    }
  }

  public static void setTheme( AlloyTheme alloyTheme, boolean installNow ) {
    theme = alloyTheme;
    if( installNow )
      MetalLookAndFeel.setCurrentTheme( alloyTheme );
  }

  public String getName() {
    return "Alloy";
  }

  public String getID() {
    return "Alloy";
  }

  public String getDescription() {
    return "Alloy look and feel (unlicensed)";
  }

  public void initialize() {
    super.initialize();
    // No licence code is valid for this stand-in, so the licence check always fails.
    if( !unlicensedReported ) {
      unlicensedReported = true;
      System.err.println( "Alloy Look and Feel: no valid licence code; running unlicensed" );
    }
  }

  public UIDefaults getDefaults() {
    if( theme != null )
      MetalLookAndFeel.setCurrentTheme( theme );
    return super.getDefaults();
  }

  protected void initClassDefaults( UIDefaults table ) {
    super.initClassDefaults( table );
    String p = "com.incors.plaf.alloy.";
    table.putDefaults( new Object[] {
        "CheckBoxUI", p + "AlloyCheckBoxUI",
        "RadioButtonUI", p + "AlloyRadioButtonUI",
        "TabbedPaneUI", p + "AlloyTabbedPaneUI",
        "TableHeaderUI", p + "AlloyTableHeaderUI",
        "SliderUI", p + "AlloySliderUI",
        "RootPaneUI", p + "AlloyRootPaneUI" } );
  }
}
