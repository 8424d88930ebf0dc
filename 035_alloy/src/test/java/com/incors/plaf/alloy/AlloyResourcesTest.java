package com.incors.plaf.alloy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AlloyResourcesTest {

    @Test
    public void systemPropertiesAreReadOnceAndSettingsOverrideThem() {
        System.setProperty("alloy.theme", "acid");
        assertEquals("acid", AlloyResources.getProperty("alloy.theme"));
        // read once: later system properties are not seen
        System.setProperty("alloy.theme", "other");
        assertEquals("acid", AlloyResources.getProperty("alloy.theme"));
        AlloyLookAndFeel.setProperty("alloy.licenseCode", "code");
        assertTrue(AlloyResources.isPropertyEqual("alloy.licenseCode", "code"));
        assertTrue(AlloyResources.isPropertyEqual("missing", null));
        assertFalse(AlloyResources.isPropertyEqual("missing", "x"));
        System.clearProperty("alloy.theme");
    }
}
