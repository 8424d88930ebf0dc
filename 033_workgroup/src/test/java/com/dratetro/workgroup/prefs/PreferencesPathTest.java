package com.dratetro.workgroup.prefs;

import static org.junit.Assert.assertEquals;

import com.dratetro.workgroup.remoting.entry.ProductInfo;

import org.junit.Test;

public class PreferencesPathTest {

    @Test
    public void childPathKeepsTheProfileOfItsParent() {
        PreferencesPath parent = PreferencesPath.makePath("a", PreferencesType.productProfile,
                new ProductInfo("Tool", "Maker", "1.0"), "second");
        PreferencesPath child = parent.concat("b");
        assertEquals("second", child.getProfile());
        assertEquals("avid/workgroups/maker/tool/second/a/b", child.getPathFromRoot());
    }
}
