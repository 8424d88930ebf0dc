/*
 * Supplies one shared Localization that merges the interplay resource bundle with the JXDK
 * library's localization.
 */
package com.dratetro.workgroup.abplugins;

import java.util.Arrays;

import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.common.l10n.Localization;
import net.lorrerel.common.l10n.Localizations;

public class InterplayLegacyLocalization {
   private InterplayLegacyLocalization() {
   }
   
   /**
    * Holder idiom: the JVM initializes this class, and so builds the combined instance, only when
    * getInstance first reads it, which makes that first build thread-safe.
    */
   private static class LocalizationHolder
   {
      private static final Localization instance = 
         Localizations.combine(Arrays.asList( new Localization[] {
            Localizations.fromResource( "com/dratetro/workgroup/abplugins/interplay" ),
                                            JXDKLocalization.getInstance() } ) );
   }
   
   public static Localization getInstance() {
      return LocalizationHolder.instance;
   }
}
