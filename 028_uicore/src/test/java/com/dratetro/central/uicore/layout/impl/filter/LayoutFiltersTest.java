package com.dratetro.central.uicore.layout.impl.filter;

import static org.junit.Assert.*;

import com.dratetro.central.layout.api.LayoutsByRoleRetrieverService;
import com.dratetro.central.layout.api.RoleNotFoundException;
import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.uicore.layout.impl.LayoutFilter;
import com.dratetro.central.util.uiplugin.DefaultLayout;
import com.dratetro.central.util.uiplugin.Layout;
import com.dratetro.central.utility.l10n.Localizations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class LayoutFiltersTest {

    private static Layout layout(String id, String... props) {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < props.length; i += 2) {
            p.put(props[i], props[i + 1]);
        }
        return new DefaultLayout(id, Localizations.toLocalizedString(id), Collections.<String>emptySet(), "{}", false, null, p);
    }

    private static UserSession session(String... roles) {
        return new UserSession("s", "u", "user", Arrays.asList(roles), 1);
    }

    private static List<String> ids(LayoutFilter f, Layout... layouts) {
        List<String> r = new ArrayList<>();
        for (Layout l : LayoutFilters.filter(f, Arrays.asList(layouts))) {
            r.add(l.getId());
        }
        return r;
    }

    private final Layout plain = layout("plain");
    private final Layout admin = layout("admin", "layout-env", "ADMINISTRATION");
    private final Layout utility = layout("utility", "layout-env", "utility");
    private final Layout hidden = layout("hidden", "layout-hidden", "TRUE");
    private final Layout embedded = layout("embedded", "layout-embedded", "true");

    @Test
    public void notAndSupplementaryFilters() {
        assertTrue(ids(LayoutFilters.not(LayoutFilters.acceptAll()), plain, admin).isEmpty());
        assertEquals(Arrays.asList("plain", "admin", "utility", "hidden"),
                ids(LayoutFilters.not(LayoutFilters.propertyEquals("layout-embedded", "true")), plain, admin, utility, hidden, embedded));
        assertEquals(Arrays.asList("plain", "admin", "hidden", "embedded"), ids(LayoutFilters.rejectUtility(), plain, admin, utility, hidden, embedded));
        // layout-hidden "TRUE" is not the exact "true", so only the embedded one goes with the utility one
        assertEquals(Arrays.asList("plain", "admin", "hidden"), ids(LayoutFilters.rejectSupplementary(), plain, admin, utility, hidden, embedded));
        assertEquals(Arrays.asList("plain", "admin", "utility", "embedded"), ids(LayoutFilters.visibility(), plain, admin, utility, hidden, embedded));
    }

    @Test
    public void adminSeesAllOthersLoseAdministrationLayouts() {
        assertEquals(5, ids(LayoutFilters.admin(session("Administrator")), plain, admin, utility, hidden, embedded).size());
        assertEquals(Arrays.asList("plain", "utility"), ids(LayoutFilters.admin(session("Editor")), plain, admin, utility));
        assertTrue(ids(LayoutFilters.admin(null), plain).isEmpty());
    }

    @Test
    public void roleServiceFilterAcceptsRoleLayoutsAndUtility() {
        LayoutsByRoleRetrieverService service = new LayoutsByRoleRetrieverService() {
            @Override
            public Set<String> getLayoutsForRole(UserSession s, String role) throws RoleNotFoundException {
                if (!role.equals("Editor")) {
                    throw new RoleNotFoundException(role);
                }
                return Collections.singleton("plain");
            }

            @Override
            public Map<String, Set<String>> getLayoutsForRoles(UserSession s, Set<String> roles) {
                throw new UnsupportedOperationException();
            }
        };
        LayoutFilterFactory factory = LayoutFilters.layoutsByRoleRetrieverServiceFilterFactory(service);
        assertEquals(Arrays.asList("plain", "utility"), ids(factory.createFilter(session("Editor", "Ghost")), plain, admin, utility, hidden));
        assertEquals(Arrays.asList("utility"), ids(factory.createFilter(session("Ghost")), plain, admin, utility));
        assertEquals(3, ids(factory.createFilter(session("Administrator")), plain, admin, utility).size());
    }
}
