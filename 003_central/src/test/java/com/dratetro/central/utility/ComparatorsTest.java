package com.dratetro.central.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class ComparatorsTest {

    @Test
    public void nullsSortFirstAndEqualEachOther() {
        List<String> list = Arrays.asList("b", null, "A", null);
        list.sort(Comparators.ignoreCase());
        assertEquals(Arrays.asList(null, null, "A", "b"), list);
        assertEquals(0, Comparators.ignoreCase().compare(null, null));
    }

    @Test
    public void reverseOfNullSafePutsNullsLast() {
        List<Long> list = Arrays.asList(null, 2L, 10L);
        list.sort(Comparators.reverse(Comparators.longComparator()));
        assertEquals(Arrays.asList(10L, 2L, null), list);
    }

    @Test
    public void comparableAndIgnoreCaseOrderNonNullValues() {
        assertTrue(Comparators.<Integer>comparator().compare(3, 12) < 0);
        assertEquals(0, Comparators.ignoreCase().compare("abc", "ABC"));
        assertTrue(Comparators.longComparator().compare(5L, null) > 0);
    }

    @Test
    public void nonLexicalGivesZeroForEqualNumericTailsAndOrdersCountsBothWays() {
        assertEquals(0, Comparators.nonLexical().compare("file12", "file12"));
        assertEquals(0, Comparators.nonLexical().compare("file12(3)", "file12(3)"));
        assertTrue(Comparators.nonLexical().compare("file12", "file12(3)") < 0);
        assertTrue(Comparators.nonLexical().compare("file12(3)", "file12") > 0);
    }

    @Test
    public void lowerCaseNamesMatchTheirConstantsUnderATurkishDefaultLocale() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals(ApplicationMode.PRODUCTION, ApplicationMode.fromString("production"));
            assertTrue(Comparators.mediaStatus().compare("online", "offline") < 0);
        } finally {
            Locale.setDefault(locale);
        }
    }
}
