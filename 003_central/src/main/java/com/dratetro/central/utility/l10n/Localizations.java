package com.dratetro.central.utility.l10n;

import com.dratetro.central.internal.BundleLoader;
import com.dratetro.central.internal.l10n.LocaleLocalizerImpl;
import com.dratetro.central.internal.l10n.LocalizedStringImpl;
import com.dratetro.central.internal.l10n.LocalizerImpl;
import com.dratetro.central.internal.l10n.NullLocalizer;
import com.dratetro.central.internal.l10n.SafeWrapperLocaleLocalizer;
import com.dratetro.central.internal.l10n.SafeWrapperLocalizer;

import edu.umd.cs.findbugs.annotations.NonNull;
import edu.umd.cs.findbugs.annotations.Nullable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.osgi.framework.Bundle;

/**
 * <p>
 * Factory utility for producing easy-to-use Localizer implementations.
 * </p>
 */
public final class Localizations {

  /**
   * One shared instance, so every call to nullLocalizer() returns the same object.
   */
  private static final Localizer NULL_LOCALIZER = new NullLocalizer();

  /**
   * Not instantiable; all access is through the static factory methods.
   */
  private Localizations() {}

  /**
   * <p>
   * Create a {@code Localizer} using a {@code ClassLoader} and a baseName
   * </p>
   *
   * @param classLoader the {@code ClassLoader} from which to load the bundle of localization data
   * @param baseName    the base name of the resource bundle, a fully qualified class name
   */
  @NonNull
  public static Localizer create(@NonNull ClassLoader classLoader, @NonNull String baseName) {
    return new LocalizerImpl(classLoader, baseName);
  }

  /**
   * An argument that already is a SafeWrapperLocaleLocalizer is returned as is, so repeated calls
   * never nest wrappers. Any other implementation gets a new wrapper on each call.
   */
  public static LocaleLocalizer safe(@NonNull LocaleLocalizer localizer) {
    if (localizer instanceof SafeWrapperLocaleLocalizer) {
      return localizer;
    } else {
      return new SafeWrapperLocaleLocalizer(localizer);
    }
  }

  /**
   * Wraps a {@link Localizer} in a new {@code Localizer} that is guaranteed not to throw any exceptions.
   */
  @NonNull
  public static Localizer safe(@NonNull Localizer localizer) {
    // Same rule as the LocaleLocalizer overload: an existing SafeWrapperLocalizer is returned
    // unwrapped a second time.
    if (localizer instanceof SafeWrapperLocalizer) {
      return localizer;
    } else {
      return new SafeWrapperLocalizer(localizer);
    }
  }

  /**
   * <p>
   * Create a {@code Localizer} using a OSGi {@code Bundle} and baseName
   * </p>
   *
   * @param bundle   the OSGi {@code Bundle} from which to load the {@link ResourceBundle}
   * @param baseName the base name of the resource bundle, a fully qualified class name
   */
  @NonNull
  public static Localizer createForBundle(@NonNull Bundle bundle, @NonNull String baseName) {
    // Same as create, but lookups go through a BundleLoader built from the OSGi bundle instead of
    // a ClassLoader.
    return new LocalizerImpl(new BundleLoader(bundle), baseName);
  }

  /**
   * The bundle is fixed at creation, and no Locale is passed.
   */
  public static LocaleLocalizer createLocaleLocalizer(@NonNull ResourceBundle bundle) {
    return new LocaleLocalizerImpl(bundle);
  }

  /**
   * <p>
   * Use a bundle {@code Locale} other than the default {@code Locale} of the JVM
   * </p>
   */
  @NonNull
  public static ResourceBundle getBundle(@NonNull ClassLoader classLoader, @NonNull String baseName,
                                         @Nullable Locale locale) {
    // Builds a new Localizer on every call just to fetch one bundle. A null locale is passed
    // through to Localizer.getBundle unchanged.
    return create(classLoader, baseName).getBundle(locale);
  }

  @NonNull
  public static Localizer nullLocalizer() {
    return NULL_LOCALIZER;
  }

  @NonNull
  public static LocalizedString toLocalizedString(@Nullable String defaultValue) {
    // Passes no localizer and no key; only defaultValue is supplied.
    return new LocalizedStringImpl(null, null, defaultValue);
  }

  @NonNull
  public static Map<String, String> toMap(@NonNull ResourceBundle bundle) {
    // keySet includes keys inherited from parent bundles, so the map holds them too.
    Set<String> keys = bundle.keySet();
    Map<String, String> map = new HashMap<>(keys.size());
    for (String key : keys) {
      // Throws ClassCastException if a value is not a String.
      String value = bundle.getString(key);
      map.put(key, value);
    }
    return map;
  }
}
