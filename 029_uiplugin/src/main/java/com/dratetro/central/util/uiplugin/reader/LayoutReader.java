/*
 * Reads the Layout children of a Layouts element into Layout objects and keys them by id, so the
 * first layout with a given id wins and later ones are logged and skipped. Each layout needs an id
 * and either a name or a localizedName. It is built from a Model file loaded through the
 * ResourceProvider and parsed as a JSON object, the types of its Views children, an optional
 * selector and its Property children. The selector comes inline or from a selector file, and
 * DataValidator checks it. A missing name and localizedName throws IOException. A model or
 * selector file that cannot be resolved throws MissingResourceException.
 */
package com.dratetro.central.util.uiplugin.reader;

import com.dratetro.central.util.uiplugin.DefaultLayout;
import com.dratetro.central.util.uiplugin.Layout;
import com.dratetro.central.utility.LdapUtils;
import com.dratetro.central.utility.Preconditions;
import com.dratetro.central.utility.StreamUtilities;
import com.dratetro.central.utility.l10n.Localizations;
import com.dratetro.central.utility.l10n.LocalizedString;
import com.dratetro.central.utility.l10n.Localizer;

import edu.umd.cs.findbugs.annotations.CheckForNull;

import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;

import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.jdom.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class LayoutReader {
  private static final Logger LOG = LoggerFactory.getLogger(LayoutReader.class);
  
  // Tags:
  private static final String LAYOUT_TAG = "Layout";
  private static final String MODEL_TAG = "Model";
  private static final String VIEWS_TAG = "Views";
  private static final String VIEW_TAG = "View";
  
  // Attributes:
  private static final String VIEW_SELECTOR_ATTRIBUTE = "selector";
  private static final String VIEW_SELECTOR_FILE_ATTRIBUTE = "selectorFile";
  private static final String LAYOUT_ID_ATTR = "id";
  private static final String LAYOUT_PRIMARY_ATTR = "primary";
  private static final String LAYOUT_NAME_ATTR = "name";
  private static final String LAYOUT_LOCALIZED_NAME_ATTR = "localizedName";
  private static final String MODEL_FILE_ATTR = "file";
  private static final String VIEW_TYPE_ATTR = "type";
  
  private final ResourceProvider resources;
  private final DataValidator validator;
  /**
   * May be null. Then the layout name is used without localization.
   */
  @CheckForNull
  private final Localizer localizer;
  private PropertyReader propertyReader = new PropertyReader();

  
  public LayoutReader(ResourceProvider resources, @CheckForNull Localizer localizer, DataValidator validator) {
    this.resources = Preconditions.notNull(resources, "resources");
    this.localizer = localizer;
    this.validator = Preconditions.notNull(validator, "validator");
  }
  
  public Collection<Layout> readLayouts(Element root) throws IOException {
    Preconditions.notNull(root, "root");
    
    @SuppressWarnings("unchecked")
    List<Element> layoutListEl = root.getChildren(LAYOUT_TAG);
    // Keyed by layout id. As a HashMap, the returned values do not follow document order.
    Map<String, Layout> layouts = new HashMap<String, Layout>(layoutListEl.size());
    
    for (Object l : layoutListEl) {
      Element layoutEl = (Element) l;
      // The code reads the id attribute, the Model element and the Views element without null
      // checks, so each layout is expected to have them.
      String id = layoutEl.getAttribute(LAYOUT_ID_ATTR).getValue();
      String name = layoutEl.getAttributeValue(LAYOUT_NAME_ATTR, (String) null);
      String localizationKey = layoutEl.getAttributeValue(LAYOUT_LOCALIZED_NAME_ATTR, (String) null);
      if (name == null && localizationKey == null) {
        throw new IOException("name or localizedName attibute mut be non null.");
      }
      // Defaults to false. Only "true", in any case, makes a layout primary.
      boolean primary = Boolean.valueOf(layoutEl.getAttributeValue(LAYOUT_PRIMARY_ATTR, "false"));
      
      final Element modelEl = layoutEl.getChild(MODEL_TAG);
      final Element viewsEl = layoutEl.getChild(VIEWS_TAG);
      // Resolved before the model is loaded, so a missing selector file fails before the model
      // file is looked up.
      String selector = resolveSelector(viewsEl);
      
      @SuppressWarnings("unchecked")
      List<Element> viewListEl = viewsEl.getChildren(VIEW_TAG);
      
      // read model:
      String fileName = modelEl.getAttribute(MODEL_FILE_ATTR).getValue();
      URL resource = resources.getResource(fileName);
      if (resource == null) {
        throw new MissingResourceException("Cannot reoslve layout model:" + fileName, "", fileName);
      }
      
      // The model is read as text and must parse to a JSON object. It is stored re-serialized via
      // json.toString().
      String model = StreamUtilities.convertStreamToString(resource);
      JSONObject json = (JSONObject) JSONSerializer.toJSON(model);
      
      // read views:
      Set<String> views = new HashSet<String>(viewListEl.size());
      for (Object o1 : viewListEl) {
        Element el = (Element) o1;
        String type = el.getAttribute(VIEW_TYPE_ATTR).getValue();
        views.add(type);
      }
      
      Map<String, String> properties = propertyReader.collectProperties(layoutEl);
      // Checked while the map is still mutable, then wrapped read-only before it goes into the
      // layout.
      checkProperties(id, properties);
      properties = Collections.unmodifiableMap(properties);
      
      // Without a localizer, only the plain name is used. With one, the localizedName key is
      // resolved, with name as its fallback text.
      LocalizedString locName = Localizations.toLocalizedString(name);
      if (localizer != null) {
        locName = localizer.createLocalizedString(localizationKey, name);
      }
      
      // The first layout with a given id is kept. A duplicate is rebuilt with "<- model ->"
      // instead of the model, and only so it can be logged.
      if (!layouts.containsKey(id)) {
        Layout layout = new DefaultLayout(
          id, locName, views, json.toString(), primary, selector, properties);
        layouts.put(id, layout);
      } else {
        Layout debugOut = new DefaultLayout(
            id, locName, views, "<- model ->", false);
        LOG.warn("Layout id is not unique '{}'. Layout has been skipped: {}", id, debugOut);
      }
      
    }
    return layouts.values();
  }

  /**
   * An inline selector wins over selectorFile. For selector="(a=b)" plus selectorFile="f", "f" is
   * ignored with an info log. A file is read only when no inline selector is set, and it must
   * resolve or MissingResourceException is thrown. With neither attribute, null is returned.
   */
  private String resolveSelector(final Element viewsEl) throws IOException {
    String selector = viewsEl.getAttributeValue(VIEW_SELECTOR_ATTRIBUTE, (String) null);
    String selectorFile = viewsEl.getAttributeValue(VIEW_SELECTOR_FILE_ATTRIBUTE, (String) null);
    
    if (selector != null && selectorFile != null) {
      LOG.info("selectorFile '" + selectorFile + "'will be ignored because selector is set.");
    }
    
    if (selector == null && selectorFile != null) {
      URL resource = resources.getResource(selectorFile);
      if (resource == null) {
        throw new MissingResourceException(
          "Cannot resolve selector file:" + selectorFile, "", selectorFile);
      }
      
      selector = LdapUtils.readSelectorFilter(resource);
    }

    if (selector != null) {
      // Check only filter which is going to be used.
      // Ignore syntactically incorrect filter file.
      validator.validateLayoutViewSelector(selector);
    }
    
    return selector;
  }
  
  private void checkProperties(final String layoutId, final Map<String, String> properties) {
    // Runs only when warn logging is on. It reports a missing "layout-env" property and never
    // rejects the layout.
    if (LOG.isWarnEnabled()) {
      StringBuilder warnings = new StringBuilder();
      if (!properties.containsKey("layout-env")) {
        warnings.append("\t'").append("layout-env").append(
        "': Environment is used for filtering. Example values: 'production', 'administration'.\n");
      }
      
      if (warnings.length() > 0) {
        warnings.insert(0, "Layout '" + layoutId + "': does not specify property: \n");
        LOG.warn(warnings.toString());
      }
    }
  }
}
