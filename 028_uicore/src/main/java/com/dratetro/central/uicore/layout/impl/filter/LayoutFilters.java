/*
 * Static methods here build filters from and, or and not combinators, from property checks and
 * from session rules, and filter applies any of them to a collection. Shared filters are static
 * constants built from earlier ones, so their declaration order matters: static fields initialize
 * top to bottom, and REJECT_UTILITY needs ACCEPT_UTILITY already set. Session-dependent filtering
 * comes from admin or from the two factory methods, and LayoutServiceComponent chooses between
 * those.
 */
package com.dratetro.central.uicore.layout.impl.filter;

import com.dratetro.central.layout.api.LayoutsByRoleRetrieverService;
import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.uicore.layout.impl.LayoutFilter;
import com.dratetro.central.util.uiplugin.Layout;

import java.util.ArrayList;
import java.util.Collection;

public final class LayoutFilters {

    private LayoutFilters() {
    }

    private final static LayoutFilter ACCEPT_ALL = new SimpleFilter(true);
    private final static LayoutFilter REJECT_ALL = new SimpleFilter(false);

    private final static LayoutFilter ADMIN = new AdminLayoutFilter();
    private final static LayoutFilter VISIBILITY = new VisiblityLayoutFilter();
    private final static LayoutFilter ACCEPT_UTILITY = LayoutFilters.propertyEquals("layout-env", "utility");
    private final static LayoutFilter REJECT_UTILITY = not(ACCEPT_UTILITY);
    private final static LayoutFilter ACCEPT_HIDDEN = LayoutFilters.propertyEquals("layout-hidden",
            Boolean.TRUE.toString());
    private final static LayoutFilter ACCEPT_EMBEDDED = LayoutFilters.propertyEquals("layout-embedded",
            Boolean.TRUE.toString());
    /**
     * The inner or matches layout-hidden only when it is exactly "true", because propertyEquals is
     * case-sensitive, while the visibility filter also treats "TRUE" as hidden through
     * Boolean.valueOf.
     */
    private final static LayoutFilter REJECT_UTILITY_AND_HIDDEN_AND_EMBEDDED = not(
            or(ACCEPT_UTILITY, ACCEPT_HIDDEN, ACCEPT_EMBEDDED));

    public static Collection<Layout> filter(final LayoutFilter filter, final Collection<Layout> layouts) {
        // Keeps the input order and presizes the result to the input size; the input collection is
        // left unchanged, and a null collection fails at size().
        final Collection<Layout> result = new ArrayList<Layout>(layouts.size());
        for (final Layout l : layouts) {
            if (filter.accept(l)) {
                result.add(l);
            }
        }
        return result;
    }

    public static LayoutFilter or(LayoutFilter... filterList) {
        return new OrFilter(filterList);
    }

    public static LayoutFilter and(LayoutFilter... filterList) {
        return new AndFilter(filterList);
    }

    public static LayoutFilter not(final LayoutFilter filter) {
        return new NotFilter(filter);
    }

    /**
     * A null session yields REJECT_ALL, so nothing passes; administrators get ACCEPT_ALL, and
     * every other user gets the filter that drops administration layouts.
     */
    public static LayoutFilter admin(final UserSession s) {
        if (s == null) {
            return REJECT_ALL;
        }
        final boolean isAdmin = s.hasRole("Administrator");
        return isAdmin ? ACCEPT_ALL : ADMIN;
    }

    public static LayoutFilterFactory adminFilterFactory() {
        return new AdminLayoutFilterFactory();
    }

    public static LayoutFilterFactory layoutsByRoleRetrieverServiceFilterFactory(
            LayoutsByRoleRetrieverService layoutInfoService) {
        return new LayoutsByRoleRetrieverServiceFilterFactory(layoutInfoService);
    }

    public static LayoutFilter propertyEquals(final String propertyName, final String expectedValue) {
        return new PropertyEqualsFilter(propertyName, expectedValue);
    }

    public static LayoutFilter visibility() {
        return VISIBILITY;
    }

    public static LayoutFilter acceptAll() {
        return ACCEPT_ALL;
    }

    public static LayoutFilter rejectUtility() {
        return REJECT_UTILITY;
    }

    public static LayoutFilter rejectSupplementary() {
        return REJECT_UTILITY_AND_HIDDEN_AND_EMBEDDED;
    }

    /**
     * Adapts admin to the factory interface, so LayoutServiceComponent can pick between it and the
     * role-based factory.
     */
    private static class AdminLayoutFilterFactory implements LayoutFilterFactory {

        @Override
        public LayoutFilter createFilter(final UserSession session) {
            return LayoutFilters.admin(session);
        }
    }
}
